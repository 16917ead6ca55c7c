/*
 * Wraps a native group of BluetoothPointManager records, held as an int handle, with its own GBK
 * key, a label array and stream serialization. Methods test the handle and forward to static
 * natives, and the file helpers put java.io file handling around writeToStream and readFromStream.
 * getMangerClone returns a manager wrapper that owns the handle returned for the given index.
 * getContainBeaconsDegree packs the handles of the non-null LiBeaconData entries before asking the
 * native side for a score.
 */
package com.zalmevex.bluetooth.cobject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * 层布点管理器群组类
 */
public class BluetoothPointManagerGroup extends BluetoothObject
{
    /**
     * Native handle; 0 means no group and makes every forwarding method return its fallback.
     */
    private int GroupPtr = 0;
    
    public BluetoothPointManagerGroup()
    {
        GroupPtr = getGroup();
    }
    
    public BluetoothPointManagerGroup(int nullptr)
    {
        GroupPtr = 0;
    }
    
    /**
     * 拷贝
     * @return 返回指向克隆数据的实例对象
     */
    public BluetoothPointManagerGroup copySelf()
    {
        // Built with the int constructor, so no native group is made only to be replaced; a group
        // with handle 0 clones to another empty wrapper.
        BluetoothPointManagerGroup cloneGroup = new BluetoothPointManagerGroup(0);
        if(GroupPtr != 0)
        {
            cloneGroup.GroupPtr = copyConstructor(GroupPtr);
        }
        return cloneGroup;
    }
    /**
     * 获取布局管理器群组类指针
     * @return 布局管理器群组类指针
     */
    public int getPtr()
    {
        return GroupPtr;
    }
    /**
     * 设置布局管理器群组类指针
     * @param groupPTR 布局管理器群组类指针
     */
    public void setPtr(int groupPTR)
    {
        // The current handle is released and zeroed before the new one is stored, so this wrapper
        // owns groupPTR afterwards and frees it in finalize.
        if(GroupPtr != 0)
        {
            releaseGroup(GroupPtr);
            GroupPtr = 0;
        }
        
        GroupPtr = groupPTR;
    }
    
    @Override
    protected void finalize() throws Throwable 
    {
        super.finalize();
        
        // The release happens after super.finalize(), and the handle is zeroed so this object does
        // not free it twice.
        if(GroupPtr != 0)
        {
            releaseGroup(GroupPtr);
            GroupPtr = 0;
        }
    }
    
    /**
     * 方法功能：获取管理类群组中布点所在区域的数组
     * @return int类型的数组，保存了信息点的区域内容
     */
    public int[] getAddress()
    {
        return GroupPtr != 0 ? getAddress(GroupPtr) : null;
    }
    
    /**
     * 方法功能：获取方便显示的上下标
     * @return 一个int型的上下标数组
     */
    public int[] getUL()
    {
        return GroupPtr != 0 ? getUL(GroupPtr) : null;
    }
    
    /**
     * 方法功能：获取群组的LableArray信息
     * @return 结构体LableArray的int数组信息
     */
    public int[] getLabel()
    {
        // Like getAddress and getUL, the label array is null when there is no native group.
        return GroupPtr != 0 ? getLabel(GroupPtr) : null;
    }
    
    /**
     * 方法功能：获取管理类中关键字
     * @return 代表该管理类名称的关键字
     */
    public String getKey()
    {   
        if(GroupPtr != 0)
        {
            // Same GBK decoding as the manager key: null bytes or a decoding error give null.
            byte[] str = getKey(GroupPtr);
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
     * @return 当前布点管理器群组的主键长度
     */
    public int getKeyLength()
    {
        if(GroupPtr != 0)
        {
            return getKeyLength(GroupPtr); 
        }
        
        return -1;
    }
    
    /**
     * 设置管理类的关键字
     * @param key 代表让管理类的名称的关键字
     */
    public void setKey(String key)
    {
        // A null or empty key leaves the stored key untouched; an encoding failure returns before
        // setKey is called.
        if(GroupPtr != 0&&key != null && key.length() != 0)
        {
            byte[] str = new byte[key.length()];
            try
            {
                str = key.getBytes("GBK");
            } catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
                return;
            }
            
            setKey(GroupPtr, str);
        }
    }

    /**
     * 添加一个管理类
     * @param manger 用于保存布点的管理类对象 
     */
    public void addManger(BluetoothPointManager manger)
    {
        // A manager whose handle is 0 is skipped rather than forwarded.
        if(GroupPtr != 0 && manger != null && manger.getPtr() != 0)
        {
            addManger(GroupPtr, manger.getPtr());
        }
    }
    
    /**
     * 删除一个管理类
     * @param index 要删除的管理类的索引值
     * @return 删除成功返回真 反之返回假
     */
    public boolean removeManger(int index)
    {
        if(GroupPtr != 0&&index>=0)
        {
            return removeManger(GroupPtr, index);
        }
        
        return false;
    }
    
    /**
     * 删除所有的管理类
     * @return 无返回值
     */
    public void removeMangerAll()
    {
        if(GroupPtr != 0)
        {
            removeMangerAll(GroupPtr);
        }
    }
    
    /**
     * 根据编号获取管理类的复制
     * @param index 要获取的管理类的编号
     * @return 获取到的管理类的对象
     */
    public BluetoothPointManager getMangerClone(int index)
    {
        if(GroupPtr != 0&&index>=0)
        {
            // Because the clone starts from handle 0, setPtr releases nothing; the clone adopts
            // the handle from getManger and releases it when it is finalized.
            BluetoothPointManager clone = new BluetoothPointManager(0);
            clone.setPtr(getManger(GroupPtr, index));
            return clone;
        }
        
        return null;
    }

    /**
     * 输出到指定的输出流
     * @param os 流
     * @return 返回写入后流的位置，-1则代表失败
     */
    public int writeToStream(OutputStream os)
    {
        if(GroupPtr != 0&&os != null)
        {
            return writeToStream(GroupPtr, os);
        }
        
        return -1;
    }
    
    /**
     * 从流中获取数据
     * @param is 流
     * @return 读入完成后流的位置，-1则代表失败
     */
    public int readFromStream(InputStream is)
    {
        if(GroupPtr != 0&&is != null)
        {
            return readFromStream(GroupPtr, is);
        }
        
        return -1;
    }
    
    /**
     * 将群组信息写到文件
     * @param path 文件的地址
     * @return 是否保存成功的Boolean信息
     */
    public boolean writeToFile(String path)
    {
        // A null path fails at once; a missing file is created first, and a failure to create it
        // returns false before any stream is opened.
        if(path == null)
        {
            return false;
        }
        else
        {
            File  file = new File(path);
            
            if(!file.exists())
            {
                try
                {                   
                    file.createNewFile();
                } catch (IOException e)
                {
                    e.printStackTrace();
                    return false;
                }
            }
                    
            OutputStream os;
            try
            {
                // Opening a FileOutputStream truncates an existing file before the native write
                // begins.
                os = new FileOutputStream(file);
            } catch (Exception e)
            {
                e.printStackTrace();
                return false;
            }
            
            // A native write failure (or a 0 handle) returns -1, and the save is then reported as
            // failed even when the close succeeds.
            int written = writeToStream(os);

            try
            {
                // True needs both a successful native write and a successful close; if close
                // throws, control falls through to return false.
                os.close();
                return written != -1;
            } catch (IOException e)
            {
                e.printStackTrace();
            }
            
            return false;
        }
    }
    
    /**
     * 方法功能：从文件读取数据，文件不存在时会新建空文件
     * @param path 读取文件的地址
     * @return 读取是否成功的标志
     */
    public boolean readFromFile(String path)
    {
        if(path == null)
        {
            return false;
        }
        else
        {
            File  file = new File(path);
            
            // A missing file is created empty, so for such a path the method leaves an empty file
            // behind and then returns false at the length check.
            if(!file.exists())
            {
                try
                {                    
                    file.createNewFile();
                } catch (IOException e)
                {
                    e.printStackTrace();
                    return false;
                }
            }
            
            // An empty file is rejected before any stream is opened, so readFromStream never
            // receives zero bytes.
            if(file.length() == 0)//文件为空
            {
                return false;
            }
                    
            InputStream is;
            try
            {
                is = new FileInputStream(file);
            } catch (FileNotFoundException e)
            {
                e.printStackTrace();
                return false;
            }
            
            // The stream is closed on both branches; true is returned only when the native read
            // did not report -1 and the close also succeeded.
            if(readFromStream(is)!=-1)
            {
                try
                {
                    is.close();
                    return true;
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                try
                {
                    is.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            
            return false;
        }
    }
    
    /**
     * 查询群组管理器的数量
     * @return 群组管理器的数量
     */
    public int getManagerCount()
    {
        if(GroupPtr != 0)
        {
            return getManagerCount(GroupPtr);
        }
        
        return -1;
    }
    
    /**
     * 查询群组中布点的个数
     * @return 群组中布点的个数
     */
    public int getAllPointsCount()
    {
        // -1 marks the missing handle and is kept apart from any count the native side returns.
        if(GroupPtr != 0)
        {
            return getAllPointsCount(GroupPtr);
        }
        
        return -1;
    }
    
    // Native Methods
    private static native int copyConstructor(int lastGroup);
    private static native int[] getLabel(int groupPTR);
    private static native int[] getAddress(int groupPTR);
    private static native int[] getUL(int groupPTR);
    private static native byte[] getKey(int groupPTR);
    private static native int getKeyLength(int groupPTR);
    private static native void setKey(int groupPTR,byte[] str);
    private static native void addManger(int groupPTR,int managerPTR);
    private static native boolean removeManger(int groupPTR,int index);
    private static native void removeMangerAll(int groupPTR);
    private static native int getManger(int groupPTR,int index);
    private static native int writeToStream(int groupPTR,OutputStream os);
    private static native int readFromStream(int groupPTR,InputStream is);
    private static native int getManagerCount(int groupPTR);
    private static native int getAllPointsCount(int groupPTR);
    
    private static native int getGroup();
    private static native void releaseGroup(int group);
    
    private static native float getContainBeaconsDegree(int beacoCount, int[] beacons);
    /**
     * ibeacons must be non-null; null entries inside it are allowed and dropped.
     */
    public float getContainBeaconsDegree(LiBeaconData[] ibeacons)
    {
        int beacoCount = 0;
        
        // Two passes are used: the first counts non-null entries so the handle array has no gaps,
        // and the second copies their handles in order. For {a, null, b}, beacoCount is 2 and
        // beacons becomes {a.getPtr(), b.getPtr()}.
        for(int i = 0; i < ibeacons.length; i++)
        {
            if(ibeacons[i] != null)
            {
                beacoCount++;
            }
        }
        
        // 只收集非空的信标指针
        int[] beacons = new int[beacoCount];
        int j = 0;
        for(int i = 0; i < ibeacons.length; i++)
        {
            if(ibeacons[i] != null)
            {
                beacons[j++] = ibeacons[i].getPtr();
            }
        }
        
        // An input with no non-null entries gives 0.0f without a native call; otherwise the count
        // and packed handles are passed, and GroupPtr is not part of the call.
        return beacoCount!=0 ?  getContainBeaconsDegree(beacoCount, beacons):0.0f;
    }
}
