/*
 * Wraps a native point record, held as an int handle, that stores a longitude/latitude pair and a
 * list of fingerprint groups, each group made of LiBeaconData handles. Every public method checks
 * the handle first and passes it to a static native function. When the handle is 0 the method
 * returns null, false or -1, or does nothing. The no-argument constructor gets the handle, setPtr
 * or copySelf replace it, and releasePoint frees it either in setPtr or when the object is
 * finalized.
 */
package com.zalmevex.bluetooth.cobject;

import java.io.InputStream;
import java.io.OutputStream;

public class BluetoothPoint extends BluetoothObject
{
    /**
     * Native handle of the point; 0 means no native object, and every forwarding method then takes
     * its fallback branch.
     */
    private int BluetoothPointPtr = 0;
    
    /**
     * 构造类
     */
    public BluetoothPoint()
    {        
        BluetoothPointPtr = getPoint();
    }
    
    /**
     * The argument is ignored and the instance starts with handle 0, so copySelf and
     * BluetoothPointManager.getPointClone can attach a handle afterwards without a native point
     * being created only to be replaced.
     */
    public BluetoothPoint(int nullptr)
    {        
        BluetoothPointPtr = 0;
    }
    
    /**
     * 拷贝
     * @return 返回指向克隆数据的实例对象
     */
    public BluetoothPoint copySelf()
    {
        // Built with the int constructor, so no native point is allocated and then overwritten; if
        // this point's handle is 0, the clone keeps 0 as well.
        BluetoothPoint clonePoint = new BluetoothPoint(0);
        if(BluetoothPointPtr != 0)
        {
            clonePoint.BluetoothPointPtr = copyConstructor(BluetoothPointPtr);
        }
        return clonePoint;
    }
    /**
     * 获取层布点类指针
     * @return 层布点类指针
     */
    public int getPtr()
    {
        return BluetoothPointPtr;
    }
    /**
     * 设置层布点类指针
     * @param bluetoothPointPTR 层布点类指针
     */
    public void setPtr(int bluetoothPointPTR)
    {
        // The current handle is released before the new one is adopted, so this wrapper owns
        // bluetoothPointPTR from now on and frees it in finalize or on the next setPtr.
        if(BluetoothPointPtr != 0)
        {
            releasePoint(BluetoothPointPtr);
        }
        
        BluetoothPointPtr = bluetoothPointPTR;
    }
    
    @Override
    protected void finalize() throws Throwable 
    {
        super.finalize();
        
        // Zeroing the handle after release keeps this object from releasing the same handle a
        // second time.
        if(BluetoothPointPtr != 0)
        {
            releasePoint(BluetoothPointPtr);
            BluetoothPointPtr = 0;
        }
    }
    
    /**
     * 方法功能：设置布点当前坐标
     * @param longtitude double类型，坐标系中y的坐标
     * @param latitude double，坐标系中x的坐标
     * @return 无
     */
    public void setLongLatitude(double longtitude, double latitude)
    {
        if(BluetoothPointPtr != 0)
        {
            setLongLatitude(BluetoothPointPtr, longtitude, latitude);
        }
    }
    
    /**
     * 方法功能：获得布点当前坐标
     * @return double数组，里面包含了布点经度和纬度数据
     */
    public double[] getLongLatitude()
    {
        if(BluetoothPointPtr != 0)
        {
            return getLongLatitude(BluetoothPointPtr);
        }
        
        // Returns null, not an empty array, when there is no native point.
        return null;
    }
    
    /**
     * 方法功能：添加一个指纹组
     * @param ibeaconGroup 添加的指纹组
     * @return 无返回值，失败则什么也不执行
     */
    public void addIBeaconGroup(LiBeaconData[] ibeaconGroup)
    {
        // ibeaconGroup and every element must be non-null; each element contributes its own handle
        // in order, so {a, b} becomes {a.getPtr(), b.getPtr()}.
        if(BluetoothPointPtr != 0)
        {
            int[] group = new int[ibeaconGroup.length];
            for(int i = 0; i < group.length; i++)
            {
                group[i] = ibeaconGroup[i].getPtr();
            }
            
            addIBeaconGroup(BluetoothPointPtr, group);
        }
    }
    
    /**
     * 方法功能：添加一条详细指纹数据
     * @param ibeaconData 添加的指纹数据
     * @param groupIndex 添加在指纹组中的位置
     * @return 无返回值
     */
    public void addIBeaconSingle(LiBeaconData ibeaconData, int groupIndex)
    {
        if(BluetoothPointPtr != 0)
        {
            // ibeaconData must be non-null, and groupIndex is not range-checked on the Java side.
            addIBeaconSingel(BluetoothPointPtr, ibeaconData.getPtr(), groupIndex);
        }
    }
    
    /**
     * 方法功能：移除一个指纹组
     * @param groupIndex 要删除的指纹组的索引
     * @return 删除成功返回true，失败返回false
     */
    public boolean removeIBeaconGroup(int groupIndex)
    {
        if(BluetoothPointPtr != 0)
        {
            return removeIBeaconGroup(BluetoothPointPtr, groupIndex);
        }
        
        return false;
    }
    
    /**
     * 方法功能：移除指定指纹组的指纹数据
     * @param groupIndex 要删除的指纹组的索引值
     * @param inGroupIndex 删除的索引在指纹组中的索引值
     * @return 成功则返回true，失败返回false
     */
    public boolean removeIBeaconSingle(int groupIndex,int inGroupIndex)
    {
        if(BluetoothPointPtr != 0)
        {
            return removeIBeaconSingle(BluetoothPointPtr, groupIndex,inGroupIndex);
        }
        
        return false;
    }
    /**
     * 方法功能：移除所有指纹组
     * @return 无返回值，失败则什么也不执行
     */
    public void removeIBeaconAll()
    {
        if(BluetoothPointPtr != 0)
        {
            removeIBeaconAll(BluetoothPointPtr);
        }
    }

     /**
     * 方法功能：获取蓝牙点所在的区域
     * @return 点所在区域的数组
     */
    public int[] getAddress()
    {
        if(BluetoothPointPtr != 0)
        {
            return getAddress(BluetoothPointPtr);
        }
        
        return null;
    }
    
    /**
     * 方法功能：获取方便显示的上下标
     * @return 一个int型的上下标数组
     */
    public int[] getUL()
    {
        if(BluetoothPointPtr != 0)
        {
            return getUL(BluetoothPointPtr);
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
        if(BluetoothPointPtr != 0)
        {
            return writeToStream(BluetoothPointPtr, os);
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
        if(BluetoothPointPtr != 0)
        {
            return readFromStream(BluetoothPointPtr, is);
        }
        
        return -1;
    }
    
     /**
     * 方法功能：获取指纹组中指纹数据的个数
     * @param index 指纹组的位置
     * @return 指纹组中指纹数据的个数，-1则代表错误的输入
     */
    public int getIbeaconCount(int index)
    {
        if(BluetoothPointPtr != 0)
        {
            return getIbeaconCount(BluetoothPointPtr, index);
        }
        
        return -1;
    }
    
    /**
     * 方法功能：查询当前布点中指纹组的数量
     * @return 当前布点中指纹组的数量
     */
    public int getIbeaconGroupCount()
    {
        // Returns -1 rather than 0 when the handle is 0, so callers can tell a missing native
        // point from a point with no groups.
        if(BluetoothPointPtr != 0)
        {
            return getIbeaconGroupCount(BluetoothPointPtr);
        }
        
        return -1;
    }
    
    // Native Methods
    private static native int copyConstructor(int lastPoint);
    private static native int[] getAddress(int bluetoothPoint);
    private static native int writeToStream(int bluetoothPoint, OutputStream os);
    private static native int readFromStream(int bluetoothPoint, InputStream is); 
    private static native void addIBeaconGroup(int bluetoothPoint, int[] ibeaconGroup);
    private static native void addIBeaconSingel(int bluetoothPoint, int ibeacon, int index);
    private static native boolean removeIBeaconGroup(int bluetoothPoint, int index);
    private static native boolean removeIBeaconSingle(int bluetoothPoint, int index, int IBeaconDataIndex);
    private static native void removeIBeaconAll(int bluetoothPoint);
    private static native void setLongLatitude(int bluetoothPoint, double longtitude, double latitude);
    private static native double[] getLongLatitude(int bluetoothPoint);
    private static native int[] getUL(int bluetoothPoint);
    private static native int getIbeaconCount(int bluetoothPoint,int index);
    private static native int getIbeaconGroupCount(int bluetoothPoint);
    private static native int getPoint();
    private static native void releasePoint(int bluetoothPoint);
}
