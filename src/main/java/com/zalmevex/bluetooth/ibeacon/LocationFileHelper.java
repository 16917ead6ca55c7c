/*
 * Keeps one shared static data directory, set by setContext, and builds the file paths under it;
 * the path getters return null until a setContext call has succeeded, so that call must come
 * first. It also checks whether a file can be written or read, returning negative codes, and
 * deletes plain files. The remaining methods build query strings of Action, DataType, FileName and
 * System for beacon and wifi server requests, and hold a settable default server URL in a second
 * static field.
 */
package com.zalmevex.bluetooth.ibeacon;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import java.io.File;
import java.io.IOException;

public class LocationFileHelper {
    /**
     * Directory path ending in "/", so a file name appends straight onto it; null until setContext
     * succeeds and set back to null when a later setContext cannot obtain or create the folder.
     */
    private static String SDPATH=null;
    /**
     * Default server address shared by every caller through getDefaultUrl; setDefaultUrl replaces
     * it for the whole process.
     */
    private static String LOCALURL="http://test.location-server.example/servlet/LocationServlet";
    /**
     *
     * @param contexts 获得生存期最长的context对象，程序关闭前有效，获得方式如下
     *    Context context = ActivityName.this; //this代表当前Activity
	 *	or
	 *    Context context = ActivityName. getAplicationContext();
     */
    public static void setContext(Context contexts){
        // A null context returns without touching SDPATH, so any earlier path stays in use.
        if(contexts != null){
            // Only the first app-specific external files directory is used; the others are
            // ignored.
            File[] dirs= ContextCompat.getExternalFilesDirs(contexts,null);
            // 外部存储不可用时没有可用目录
            if(dirs == null || dirs.length == 0 || dirs[0] == null){
                SDPATH=null;
                return;
            }
            // Data goes into a fixed subfolder of that directory, created on demand below.
            File datapath = new File(dirs[0].getPath()+"/BluetoothLocationData");
            if(!datapath.exists()){
                if(datapath.mkdirs()==false){
                    SDPATH=null;
                    return;
                }
            }else{
                // A plain file holding the folder's name is deleted and a directory made in its
                // place; if mkdirs then fails, SDPATH becomes null.
                if(datapath.isDirectory() == false){
                    datapath.delete();
                    if(datapath.mkdirs() == false){
                        SDPATH=null;
                        return;
                    }
                }
            }
            // For example, with the folder created, getBeaconFileDefaultPath("a") later yields the
            // folder path followed by "/a".
            SDPATH=datapath.toString()+"/";
        }
    }
    /**
     *
     * @param filePath 需要检查的文件的绝对路径
     * @return 0--正常
     *         -2--filePath=null;
     *         -3--filePath 非法（为目录）；
     *         -4--其他异常（文件无法创建）
     *		   -5--无写权限
     */
    public static int checkFilePathCanWrite(String filePath){
        // Codes are checked in order: null path -2, an existing non-file -3, creation failure -4,
        // then not writable -5.
        if(filePath == null){
            return -2;
        }
        File file = new File (filePath);
        if(file.exists()){
            if(file.isFile() == false){
                return -3;
            }
        }else{
            // A missing file is created as a side effect, so a successful check leaves an empty
            // file behind; a missing parent folder makes createNewFile throw and gives -4.
            try {
                if(file.createNewFile() == false){
                    return -4;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return -4;
            }
        }
        if (file.canWrite() == false) {
            return -5;
        }
        return 0;
    }
    /**
     *
     * @param filePath 需要检查的文件的绝对路径
     * @return 0--正常
     *         -2--filePath=null;
     *         -3--filePath 非法（为目录）；
     *         -4--文件不存在或为空
     *		   -5--无读权限
     */
    public static int checkFilePathCanRead(String filePath){
        if(filePath == null){
            return -2;
        }
        File file = new File (filePath);
        // Nothing is created here: a missing file and an existing zero-length file both fall
        // through to -4.
        if(file.exists()){
            if(file.isFile()){
                if(file.length() != 0){
                    if(file.canRead() == false){
                        return -5;
                    }else{
                        return 0;
                    }
                }
            }else{
                // An existing path that is not a file, such as a directory, gives -3.
                return -3;
            }
        }

        return -4;
    }
    /**
     * context必须有效，否则无法获得路径
     * @return 保存beacon数据文件的文件夹路径
     */
    public static String getBeaconDataDirDefaultPath(){
        return SDPATH;
    }
    /**
     * context必须有效，否则无法获得路径
     * @param filename
     * @return 文件的默认路径，失败返回null
     */
    public static String getBeaconFileDefaultPath(String filename){
        // Null when setContext has not succeeded or when no name is given.
        if(SDPATH == null || filename==null){
            return null;
        }
        return SDPATH+filename;
    }
    /**
     * context必须有效，否则无法获得路径
     * @return 保存版本号的文件路径
     */
    public static String getBeaconVersionFileDefaultPath(){
        if(SDPATH == null){
            return null;
        }
        // Fixed local name "version"; the check requests below also send FileName=version.
        return SDPATH+"version";
    }
    /**
     * context必须有效，否则无法获得路径
     * @return 保存index文件的路径
     */
    public static String getBeaconIndexFileDefaultPath(){
        if(SDPATH == null){
            return null;
        }
        // Fixed local name "index", matching the FileName=index sent by the index download
        // requests.
        return SDPATH+"index";
    }
    /**
     * 上传服务器定位点相关文件
     * @param fileName 保存在服务器端的文件名
     * @return	失败，返回null
     */
    public static String getUploadBeaconFileParms(String fileName){
        if(fileName == null){
            return null;
        }
        // For example, fileName "f1" gives
        // "?Action=upload&DataType=beacon&FileName=f1&System=andriod"; the name is appended as
        // given, and the leading "?" means the string is a query to append to a server URL.
        StringBuilder sb = new StringBuilder();
        sb.append("?Action=upload");
        sb.append("&DataType=beacon");
        sb.append("&FileName=");
        sb.append(fileName);
        sb.append("&System=andriod");
        return sb.toString() ;
    }
    /**
     * 与服务器进行数据加合
     * @param fileName 服务器端用户数据文件名、key
     */
    public static  String getJoinBeaconFileParms(String fileName){
        if(fileName == null){
            return null;
        }
        // Same layout as the upload query, with Action=join.
        StringBuilder sb = new StringBuilder();
        sb.append("?Action=join");
        sb.append("&DataType=beacon");
        sb.append("&FileName=");
        sb.append(fileName);
        sb.append("&System=andriod");
        return sb.toString();
    }

    /**
     * 下载服务器上的beacon定位点文件
     * @param filename 要下载的文件名，对应key
     * @return 失败，返回null
     */
    public static String getDownloadBeaconFileParms(String filename){
        if(filename == null){
            return null;
        }
        // Same layout, with Action=download and the requested name.
        StringBuilder sb = new StringBuilder();
        sb.append("?Action=download");
        sb.append("&DataType=beacon");
        sb.append("&FileName=");
        sb.append(filename);
        sb.append("&System=andriod");
        return sb.toString();
    }
    /**
     * 下载服务器上的beacon定位文件的索引文件
     * @return 请求参数
     */
    public static String getDownloadBeaconIndexParms(){
        // Takes no name: the index file is always requested under the fixed name "index".
        StringBuilder sb = new StringBuilder();
        sb.append("?Action=download");
        sb.append("&DataType=beacon");
        sb.append("&FileName=index");
        sb.append("&System=andriod");
        return sb.toString();
    }
    /**
     * 与服务器进行beacon数据版本校验
     * @return 请求参数
     */
    public static String getCheckVersionParms(){
        // Version check for beacon data, sent under the fixed name "version".
        StringBuilder sb = new StringBuilder();
        sb.append("?Action=check");
        sb.append("&DataType=beacon");
        sb.append("&FileName=version");
        sb.append("&System=andriod");
        return sb.toString();
    }
    /**
     * 上传服务器定位点相关文件
     * @param fileName 要上传文件名 ，同时也是服务器端保存的文件名
     * @return	失败，返回null
     */
    public static String getUploadWifiFileParms(String fileName){
        if(fileName == null){
            return null;
        }
        // The wifi builders mirror the beacon ones and differ only in DataType=wifi.
        StringBuilder sb = new StringBuilder();
        sb.append("?Action=upload");
        sb.append("&DataType=wifi");
        sb.append("&FileName=");
        sb.append(fileName);
        sb.append("&System=andriod");
        return sb.toString() ;
    }

    /**
     * 下载服务器上的wifi定位文件
     * @param filename 要下载的文件名
     * @return 失败，返回null
     */
    public static String getDownloadWifiFileParms(String filename){
        if(filename == null){
            return null;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("?Action=download");
        sb.append("&DataType=wifi");
        sb.append("&FileName=");
        sb.append(filename);
        sb.append("&System=andriod");
        return sb.toString();
    }

    /**
     * 与服务器进行数据加合
     * @param fileName 服务器端用户数据文件名
     */
    public static  String getJoinWifiFileParms(String fileName){
        if(fileName == null){
            return null;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("?Action=join");
        sb.append("&DataType=wifi");
        sb.append("&FileName=");
        sb.append(fileName);
        sb.append("&System=andriod");
        return sb.toString();
    }
    /**
     * 下载服务器上的wifi定位文件的索引文件
     * @return 请求参数
     */
    public static String getDownloadWifiIndexParms(){
        StringBuilder sb = new StringBuilder();
        sb.append("?Action=download");
        sb.append("&DataType=wifi");
        sb.append("&FileName=index");
        sb.append("&System=andriod");
        return sb.toString();
    }
    /**
     * 与服务器进行wifi数据版本校验
     * @return 请求参数
     */
    public static String getCheckWifiVersionParms(){
        // Wifi counterpart of getCheckVersionParms.
        StringBuilder sb = new StringBuilder();
        sb.append("?Action=check");
        sb.append("&DataType=wifi");
        sb.append("&FileName=version");
        sb.append("&System=andriod");
        return sb.toString();
    }
    public static String getDefaultUrl(){
        return LOCALURL;
    }
    /**
     * 设置默认的地址URL
     * @param url 默认的服务器地址
     */
    public static void setDefaultUrl(String url){
        // No check is made; passing null makes getDefaultUrl return null.
        LOCALURL = url;
    }
    /**
     * @return 始终返回null
     */
    public static String getWifiIndexFilePath(){
        // Returns null in every case, whatever setContext stored.
        return null;
    }
    /**
     * @return 始终返回null
     */
    public static String getWifiDataFilePath(){
        return null;
    }
    /**
     * 删除参数对应的文件
     * @param filePath 需要删除的文件的绝对路径
     * @return 成功返回true
     */
    public static boolean deleteFile(String filePath){
        // Returns false for a null path, a missing path or a directory; otherwise returns the
        // result of File.delete.
        if(filePath == null){
            return false;
        }else{
            File file = new File(filePath);
            if(file.exists() && file.isFile()){
                return file.delete();
            }else{
                return false;
            }
        }
    }
}
