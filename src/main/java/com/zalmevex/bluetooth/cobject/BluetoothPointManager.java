/*
 * Wraps a native manager, held as an int handle, that holds a string key and an indexed list of
 * BluetoothPoint handles and can be written to and read from streams. Public methods test the
 * handle, and usually their arguments, then forward to static natives, falling back to null, false
 * or -1. Keys cross the native boundary as GBK-encoded bytes: setKey encodes them and getKey
 * decodes them. getPointClone wraps the handle returned for an index in a new BluetoothPoint,
 * which then owns it.
 */
package com.zalmevex.bluetooth.cobject;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * 层布点管理类
 */
public class BluetoothPointManager extends BluetoothObject
{
    /**
     * Native handle; 0 means no manager, and every method then takes its fallback.
     */
    private int ManagerPtr = 0;
    
    public BluetoothPointManager()
    {
        ManagerPtr = getManger();
    }
    
    public BluetoothPointManager(int nullptr)
    {
        ManagerPtr = 0;
    }
    
    /**
     * 拷贝
     * @return 返回指向克隆数据的实例对象
     */
    public BluetoothPointManager copySelf()
    {
        // The clone starts empty through the int constructor and gets a copied handle only when
        // this manager has one.
        BluetoothPointManager cloneManager = new BluetoothPointManager(0);
        if(ManagerPtr != 0)
        {
            cloneManager.ManagerPtr = copyConstructor(ManagerPtr);
        }
        return cloneManager;
    }
    /**
     * 获取层布局管理类指针
     * @return 层布局管理类指针
     */
    public int getPtr()
    {
        return ManagerPtr;
    }
    /**
     * 设置层布局管理类指针
     * @param managerPTR 层布局管理类指针
     */
    public void setPtr(int managerPTR)
    {
        // The current handle is freed with releaseManger before the new one is taken; the wrapper
        // owns whatever handle it holds and frees it again in finalize.
        if(ManagerPtr != 0)
        {
            releaseManger(ManagerPtr);
        }
        
        ManagerPtr = managerPTR;
    }
    
    @Override
    protected void finalize() throws Throwable 
    {
        super.finalize();
        
        if(ManagerPtr != 0)
        {
            releaseManger(ManagerPtr);
            ManagerPtr = 0;
        }
    }
    
    /**
     * 获取管理类中布点所在区域的数组
     * @return 管理类中布点所在区域的数组
     */
    public int[] getAddress()
    {
        if(ManagerPtr != 0)
        {
            return getAddress(ManagerPtr);
        }
        
        return null;
    }
    
    /**
     * 获取方便显示的上下标
     * @return 一个int型的上下标数组
     */
    public int[] getUL()
    {
        if(ManagerPtr != 0)
        {
            return getUL(ManagerPtr);
        }
        
        return null;        
    }
    
    /**
     * 获取布点管理器的关键字
     * @return 布点管理器的主键
     */
    public String getKey()
    {   
        if(ManagerPtr != 0)
        {
            // The key arrives as raw bytes and is decoded as GBK; a null byte array and a decoding
            // failure both give null.
            byte[] str = getKey(ManagerPtr);
            if(str != null)
            {
                try
                {
                    String key = new String(str, "GBK");
                    
                    return key;
                } catch (UnsupportedEncodingException e)
                {
                    e.printStackTrace();
                    return null;
                }
            }
        }
        return null;
    }
    
    /**
     * 方法功能：获取关键字的长度
     * @return 当前布点管理器的主键长度
     */
    public int getKeyLength()
    {
        if(ManagerPtr != 0)
        {
            return getKeyLength(ManagerPtr); 
        }
        
        return -1;
    }
    
    /**
     * 方法功能：设置关键字
     * @param key 关键字
     * @return 无返回值
     */
    public void setKey(String key)
    {
        // A null or empty key is ignored and the stored key stays as it was; on an encoding
        // failure the method also returns without calling the native setter.
        if(ManagerPtr != 0&&key!=null&&key.length()!=0)
        {
            byte[] str = new byte[key.length()];
            try {
                str = key.getBytes("GBK");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return;
            }
            setKey(ManagerPtr, str);
        }
    }
    
    /**
     * 方法功能：添加一个布点
     * @param point 要添加的布点对象
     * @return 无返回值
     */
    public void addPoint(BluetoothPoint point)
    {
        // Points with handle 0 are skipped, so a BluetoothPoint built with the int constructor and
        // never given a handle is not forwarded.
        if(ManagerPtr != 0 && point != null&&point.getPtr()!=0)
        {
            addPoint(ManagerPtr, point.getPtr());
        }        
    }
    
    /**
     * 删除一个布点
     * @param index 要删除的布点的索引值
     * @return 删除成功返回true，反之返回false
     */
    public boolean removePoint(int index)
    {
        // Negative indexes are rejected here with false; the upper bound is not checked in Java.
        if(ManagerPtr != 0&&index>=0)
        {
            return removePoint(ManagerPtr, index);
        }
        
        return false;
    }
    
    /**
     * 删除所有的布点
     * @return 无返回值
     */
    public void removePointAll()
    {
        if(ManagerPtr != 0)
        {
            removePointAll(ManagerPtr);
        }
    }

    /**
     * 获取布点的复制
     * @param index 要获取的布点对象的索引值
     * @return 布点的复制对象，失败返回null
     */
    public BluetoothPoint getPointClone(int index)
    {
        if(ManagerPtr != 0&&index>=0)
        {
            // The new point starts with handle 0, so setPtr releases nothing and simply adopts the
            // handle from getPoint; the returned object frees that handle when it is finalized.
            BluetoothPoint clonePoint = new BluetoothPoint(0);
            clonePoint.setPtr(getPoint(ManagerPtr, index));
            return clonePoint;
        }
        
        return null;
    }
    
    /**
     * 方法功能：输出到指定的输出流
     * @param os 要输出到的输出流
     * @return 返回写入后流的位置，-1则代表失败
     */
    public int writeToStream(OutputStream os)
    {
        // Both a 0 handle and a null stream give -1 without a native call.
        if(ManagerPtr != 0&&os!=null)
        {
            return writeToStream(ManagerPtr, os);
        }
        
        return -1;
    }
    /**
     * 方法功能：从输入流中读取数据
     * @param is 要读入数据的输入流 
     * @return 读入完成后流的位置，-1则代表失败
     */
    public int readFromStream(InputStream is)
    {
        if(ManagerPtr != 0&&is!=null)
        {
            return readFromStream(ManagerPtr, is);
        }
        
        return -1;
    }
    
    
    /**
     * 获取布点的个数
     * @return 当前布点的个数，失败返回-1
     */
    public int getPointCount()
    {
        if(ManagerPtr != 0)
        {
            return getPointCount(ManagerPtr);
        }
        
        return -1;
    }
    
    
    // Native Methods
    private static native int copyConstructor(int lastManager);
    private static native int writeToStream(int manager,OutputStream os);
    private static native int readFromStream(int manager,InputStream is);
    private static native int getPointCount(int manager);
    
    private static native int[] getAddress(int manager);
    private static native int[] getUL(int manager);
    private static native byte[] getKey(int mangerPTR);
    private static native int getKeyLength(int mangerPTR);
    private static native void setKey(int managerPTR,byte[] str);
    private static native void addPoint(int manager,int point);
    private static native boolean removePoint(int manager,int index);
    private static native void removePointAll(int manager);
    private static native int getPoint(int manager,int index);
    private static native int getManger();
    private static native void releaseManger(int manger);
}
