/*
 * Wraps one native iBeacon reading, held as an int handle, built either from a major, minor and
 * rssi triple or from an int array passed unchanged to the native side. Getters and setters
 * forward the handle to static natives, and getters return -1 or null when the handle is 0. There
 * is no setPtr: the handle is fixed when the object is built, apart from the clone that copySelf
 * fills in, and deleteIBeacon frees it when the object is finalized.
 */
package com.zalmevex.bluetooth.cobject;

import java.io.InputStream;
import java.io.OutputStream;

public class LiBeaconData extends BluetoothObject
{
    private int iBeaconDataPtr = 0;
    
    /**
     * Private and used only by copySelf, so code outside the class cannot create an empty reading
     * this way.
     */
    private LiBeaconData(int nullptr)
    {
        iBeaconDataPtr = 0;
    }
    
    public LiBeaconData(int[] ibeaconData)
    {
        // A null or empty array leaves the handle at 0: the object exists, but every getter
        // returns -1 or null and every setter does nothing.
        if(ibeaconData != null&&ibeaconData.length!=0)
        {
            iBeaconDataPtr = newIBeacon(ibeaconData);
        }
    }
    
     public LiBeaconData(int major, int minor, int rssi)
    {
        iBeaconDataPtr = newIBeacon(major, minor, rssi);
    }
    
    /**
     * 拷贝
     * @return 返回指向克隆数据的实例对象
     */
    public LiBeaconData copySelf()
    {
        // The clone stores the handle returned by copyConstructor and frees it in its own
        // finalize, separately from this object's handle.
        LiBeaconData cloneIBeacon = new LiBeaconData(0);
        if(iBeaconDataPtr != 0)
        {
            cloneIBeacon.iBeaconDataPtr = copyConstructor(iBeaconDataPtr);
        }
        return cloneIBeacon;
    }
    /**
     * 获取iBeacon数据类指针
     * @return iBeacon数据类指针
     */
    public int getPtr()
    {
        // The returned handle stays owned by this object; BluetoothPoint and Match read it to pass
        // readings to native code.
        return iBeaconDataPtr;
    }
    
    @Override
    protected void finalize() throws Throwable 
    {
        super.finalize();
        
        // The handle is zeroed after deleteIBeacon so this object never deletes it twice.
        if(iBeaconDataPtr != 0)
        {
            deleteIBeacon(iBeaconDataPtr);
            iBeaconDataPtr = 0;
        }
    }
        
    
    /**
     * 方法功能：设置蓝牙指纹数据
     * @param ibeaconData 包含rssi，major和minor的数据
     * @return 无返回值
     */
    public void setData(int[] ibeaconData)
    {
        // Null or empty arrays are ignored, the same rule the array constructor follows.
        if(iBeaconDataPtr != 0 && ibeaconData != null&&ibeaconData.length!=0)
        {
            setData(iBeaconDataPtr, ibeaconData);
        }
    }
    
     /**
     * 方法功能：获取信息点的上下文信息
     * @return 保存了信息点的上下文信息的数组
     */
    public int[] getAddress()
    {
        return iBeaconDataPtr != 0 ? getAddress(iBeaconDataPtr) : null;
    }
    
     /**
     * 方法功能：获取方便显示的上下标
     * @return 一个int型的上下标数组
     */
    public int[] getUL()
    {
        return  iBeaconDataPtr != 0 ? getUL(iBeaconDataPtr) : null;
    }
    
    /**
     * 方法功能：设置信号major值
     * @param major 信标major值
     * @return 无返回值
     */
    public void setMajor(int major)
    {
        if(iBeaconDataPtr != 0)
        {
            setMajor(iBeaconDataPtr, major);
        }
    }
    
    /**
     * 方法功能：设置信号minor值
     * @param minor 信标minor值
     * @return 无返回值
     */
    public void setMinor(int minor)
    {
        if(iBeaconDataPtr != 0)
        {
            setMinor(iBeaconDataPtr, minor);
        }
    }
    
    /**
     * 方法功能：设置信号rssi值
     * @param rssi 信标rssi值
     * @return 无返回值
     */
    public void setRssi(int rssi)
    {
        if(iBeaconDataPtr != 0)
        {
            setRssi(iBeaconDataPtr, rssi);
        }
    }
    
    /**
     * 方法功能：获取iBeacon的major数据
     * @return iBeacon的major数据，失败返回-1
     */
    public int getMajor()
    {
        // -1 is the value for a missing handle; the native getter's own range is not checked here.
        return iBeaconDataPtr != 0 ? getMajor(iBeaconDataPtr) : -1;
    }
    
   /**
     * 方法功能：获取iBeacon的minor数据
     * @return iBeacon的minor数据，失败返回-1
     */
    public int getMinor()
    {
        return iBeaconDataPtr != 0 ? getMinor(iBeaconDataPtr) : -1;
    }
    
    /**
     * 方法功能：获取iBeacon的rssi数据
     * @return iBeacon的rssi数据，失败返回-1
     */
    public int getRssi()
    {
        return iBeaconDataPtr != 0 ? getRssi(iBeaconDataPtr) : -1;
    }
    /**
     * 方法功能：输出到指定的输出流
     * @param os 要输出到的输出流
     * @return 返回写入后流的位置，-1则代表失败
     */
    private int writeToStream(OutputStream os)//这里写的不是外部所使用的函数，不应该直接对外开放
    {
        // Private wrapper that checks both the handle and the stream and gives -1 when either is
        // missing.
        if(iBeaconDataPtr != 0&&os != null)
        {
            return writeToStream(iBeaconDataPtr, os);
        }
        
        return -1;
    }
    /**
     * 方法功能：从输入流中读取数据
     * @param is 要读入数据的输入流 
     * @return 读入完成后流的位置，-1则代表失败
     */
    private int readFromStream(InputStream is)//这里写的不是外部所使用的函数，不应该直接对外开放
    {
        if(iBeaconDataPtr != 0&&is != null)
        {
            return readFromStream(iBeaconDataPtr, is);
        }
        
        return -1;
    }
    
    // Native Methods
    private static native int newIBeacon(int major, int minor, int rssi);
    private static native int newIBeacon(int[] ibeaconData);
    private static native void setData(int iBeacon, int[] ibeaconData);
    private static native int getMajor(int iBeacon);
    private static native int getMinor(int iBeacon);
    private static native int getRssi(int iBeacon);
    private static native int[] getAddress(int iBeacon);
    private static native int[] getUL(int iBeacon);
    private static native void setMajor(int iBeacon, int major);
    private static native void setMinor(int iBeacon, int minor);
    private static native void setRssi(int iBeacon, int rssi);
    private static native void deleteIBeacon(int iBeacon);
    private static native int copyConstructor(int lastIBeacon);
    private static native int readFromStream(int iBeacon, InputStream is);
    private static native int writeToStream(int iBeacon, OutputStream os);
}
