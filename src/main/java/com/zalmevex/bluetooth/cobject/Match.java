/*
 * Runs native fingerprint matching. The constructor packs the handles of the non-null LiBeaconData
 * readings, sends them with a BluetoothPointManagerGroup handle to getMatchResult, and keeps the
 * returned result handle. The getters read longitude, latitude, rate, distance and a GBK key from
 * that result, returning -1 or null when the handle is 0. Static helpers use the same packing to
 * test whether readings belong to a group, to score them against labels or to compare two reading
 * sets, and they create no result handle.
 */
package com.zalmevex.bluetooth.cobject;

import java.io.UnsupportedEncodingException;

public class Match extends BluetoothObject
{
    /**
     * Native result handle owned by this object and freed by deleteMatchResult in finalize; 0
     * means no result.
     */
    private int matchPtr = 0;
    
    /**
     * ibeacons and group must be non-null; null entries in ibeacons are dropped.
     */
    public Match(LiBeaconData[] ibeacons, BluetoothPointManagerGroup group)
    {
        int beacoCount = 0;
        
        for(int i = 0; i < ibeacons.length; i++)
        {
            if(ibeacons[i] != null)
            {
                beacoCount++;
            }
        }
        
        // Handles are packed in input order without gaps: for {a, null, b} the array is
        // {a.getPtr(), b.getPtr()}.
        int[] beacons = new int[beacoCount];
        int j = 0;
        for(int i = 0; i < ibeacons.length; i++)
        {
            if(ibeacons[i] != null)
            {
                beacons[j++] = ibeacons[i].getPtr();
            }
        }
        
        // The static helpers guard against a zero count, but this constructor does not, so an
        // array with no non-null readings still reaches getMatchResult as an empty int array.
        matchPtr = getMatchResult(beacons, group.getPtr());
    }
    
    /**
     * Ignores its argument and starts with handle 0; copySelf uses it and then stores the copied
     * handle.
     */
    public Match(int nullptr)
    {
        matchPtr = 0;
    }
    
    
    @Override
    protected void finalize() throws Throwable 
    {
        super.finalize();
        
        if(matchPtr != 0)
        {
            deleteMatchResult(matchPtr);
            matchPtr = 0;
        }
    }
    
    /**
     * 方法功能：获取定位结果中经度的double类型数据
     * @return 定位结果中经度的double数据
     */
    public double getLongtitude()
    {
        // With no result handle, each numeric getter returns -1, widened to the getter's type
        // (-1.0 or -1.0f).
        return matchPtr != 0 ? getLongitude(matchPtr):-1;
    }
    
    /**
     * 方法功能：获取定位结果中纬度的double类型数据
     * @return 定位结果中纬度的double数据
     */
    public double getLatitude()
    {
        return matchPtr != 0 ? getLatitude(matchPtr):-1;
    }

    /**
     * 方法功能：获取定位结果的相似度float类型数据
     * @return 定位结果的相似度float数据
     */
    public float getRate()
    {
        return matchPtr != 0?getMatchRate(matchPtr):-1;
    }
    
    /**
     * 方法功能：获取定位结果的距离的float类型数据
     * @return 定位结果的距离的float数据
     */
    public float getDistance()
    {
        return matchPtr != 0?getDistance(matchPtr):-1;
    }
    
    /**
     * 方法功能：获取定位结果的关键字数据
     * @return 定位结果的关键字的String类型数据
     */
    public String getKey()
    {
        if(matchPtr != 0)
        {
            // Bytes from the result are decoded as GBK; null bytes or an encoding error give null.
            byte[] str = getKey(matchPtr);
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
     * 方法功能：实现类的拷贝
     * @return 返回指向克隆数据的实例对象
     */
    public Match copySelf()
    {
        Match cloneMatch = new Match(0);
        if(matchPtr != 0)
        {
            cloneMatch.matchPtr = copyConstructor(matchPtr);
        }
        return cloneMatch;
    }
    
    /**
     * 判断点数据是否属于指定群组
     * @param ibeacons 当前点获取到的指纹数据
     * @param group 布点管理器群组
     * @return 点数据是否属于指定群组
     */
    public static boolean isContainPrint(LiBeaconData[] ibeacons, BluetoothPointManagerGroup group)
    {
        int beacoCount = 0;
        
        for(int i = 0; i < ibeacons.length; i++)
        {
            if(ibeacons[i] != null)
            {
                beacoCount++;
            }
        }
        
        int[] beacons = new int[beacoCount];
        int j = 0;
        for(int i = 0; i < ibeacons.length; i++)
        {
            if(ibeacons[i] != null)
            {
                beacons[j++] = ibeacons[i].getPtr();
            }
        }
        
        // An input with no non-null readings returns false without a native call.
        return beacoCount!=0 ? isContainPrint(beacons, group.getPtr()):false;    
    }
    
    /**
     * 快速计算当前识别点与蓝牙点的相似度
     * @param ibeacons 当前点获取到的指纹数据
     * @param labels 蓝牙信息点的主键数组
     * @return 属于当前簇的概率
     */
    public static float getContainBeaconsSimirity(LiBeaconData[] ibeacons, int[] labels)
    {
        int beacoCount = 0;
        
        for(int i = 0; i < ibeacons.length; i++)
        {
            if(ibeacons[i] != null)
            {
                beacoCount++;
            }
        }
        
        int[] beacons = new int[beacoCount];
        int j = 0;
        for(int i = 0; i < ibeacons.length; i++)
        {
            if(ibeacons[i] != null)
            {
                beacons[j++] = ibeacons[i].getPtr();
            }
        }
                
        // An input with no readings gives 0.0f without a native call; labels is passed on
        // unchecked.
        return beacoCount!=0 ?  getContainBeaconsDegree(beacons, labels):0.0f;    
    }
    
    /**
     * 计算信标条互有信标的数据
     * @param ibeacons1 当前点获取到的指纹数据
     * @param ibeacons2 另一组指纹数据
     * @return 两组信标互有信标的比率
     */
    public static float getBeaconsWithOtherBecaonsRate(LiBeaconData[] ibeacons1, LiBeaconData[] ibeacons2)
    {
        float rate=0.0f;
        
        // A null or empty array on either side gives 0.0f. Arrays whose entries are all null still
        // pass this test and reach the native call as empty int arrays.
        if( ibeacons1!=null&&ibeacons2!=null&&ibeacons1.length>0&&ibeacons2.length>0)
        {
            int beacoCount = 0;
        
            for(int i = 0; i < ibeacons1.length; i++)
            {
                if(ibeacons1[i] != null)
                {
                    beacoCount++;
                }
            }

            int[] beacons1 = new int[beacoCount];
            int j = 0;
            for(int i = 0; i < ibeacons1.length; i++)
            {
                if(ibeacons1[i] != null)
                {
                    beacons1[j++] = ibeacons1[i].getPtr();
                }
            }
        
            // The counter is reused and reset to 0, so the second array is sized by its own
            // non-null entries only.
            beacoCount = 0;
            for(int i = 0; i < ibeacons2.length; i++)
            {
                if(ibeacons2[i] != null)
                {
                    beacoCount++;
                }
            }

            int[] beacons2 = new int[beacoCount];
            j = 0;
            for(int i = 0; i < ibeacons2.length; i++)
            {
                if(ibeacons2[i] != null)
                {
                    beacons2[j++] = ibeacons2[i].getPtr();
                }
            }

           // Each side is packed separately in its own order; for example, {a, null} and {b, c}
           // become {a.getPtr()} and {b.getPtr(), c.getPtr()}.
           rate = getBeaconsWithOtherRate(beacons1,beacons2); 
        }
        
        
        return rate;
    }
    
    // Native Methods
    private  static native float getContainBeaconsDegree(int[] ibeacons, int[] labels);
    private  static native float getBeaconsWithOtherRate(int[] ibeacons1, int[] ibeacons2);

    private static native boolean isContainPrint(int[] ibeacons, int BluetoothPointManagerGroupPTR );
    
    private static native int getMatchResult(int[] ibeacons, int BluetoothPointManagerGroupPTR);
    private static native void deleteMatchResult(int match);
    private static native double getLongitude(int match);
    private static native double getLatitude(int match);
    private static native float getMatchRate(int match);
    private static native float getDistance(int match);
    private static native byte[] getKey(int match);
    
    private static native int copyConstructor(int match);

}
