/*
 * Keeps an index that maps each map key to a sorted array of wifi values, and uses it to pick
 * which data file a scan needs. The index lives in installPath/wifigroupInfo and each key's data
 * in installPath/wifilocationdatas/<key>; the constructor sets these paths and reads the index.
 * changeDataKeys loads one key's group as current, and matchWifiPrint matches scans against it.
 * Files come from a downloaded zip, from existing data files or from saving the current group,
 * with data paths checked by isInDataDir.
 */
package com.zalmevex.wifilocation;

import android.content.Context;

import com.zalmevex.wifilocation.cobject.StreamUtil;
import com.zalmevex.wifilocation.cobject.WifiPointManagerGroup;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/*
 * 根据wifi指纹与WifiPointsGroup匹配,用于进行wifi定位
 * 匹配时先找到匹配的地区（key）,然后再使用匹配的地区的WifiPointGroups进行定位
 */
public  class WifiLocationManager{
	
	
	public static  boolean createWifiPrintInfoWithDataKeys(String installPath,ArrayList<String> dataKeyss){
		// Returns false without writing the index as soon as one key's data file fails to read; an
		// empty list writes an index with no keys and returns true.
		boolean ret=false;
		String groupsInfoFile=installPath+"/wifigroupInfo";
		String groupDatasFilePath=installPath+"/wifilocationdatas";
		WifiKeys wifiKeys=new WifiKeys();
		for(int i=0;i<dataKeyss.size();i++){
			String key=dataKeyss.get(i);
			WifiPointManagerGroup wpmg=new WifiPointManagerGroup(key);
			if(wpmg.readFromFile(groupDatasFilePath+"/"+key)){
				wifiKeys.putDataKeys(key, wpmg.getALLWifis());
			}
			else{
				return ret;
			}
		}
		try {
			FileOutputStream fos=new FileOutputStream(groupsInfoFile);
			wifiKeys.writeToStream(fos);
			fos.close();
			ret=true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	private WifiKeys wifiKeys=new WifiKeys();
	public String matchDataKeys(long[] wifiPrint){
		return wifiKeys.matchDataKeys(wifiPrint);
	}
	
	
	private WifiPointManagerGroup currentWifiPointsGroup;
	public WifiPointManagerGroup changeDataKeys(String dataKeys){
		WifiPointManagerGroup gp=new WifiPointManagerGroup();
		// A null key, or one whose path resolves outside the data directory, loads nothing. Like a
		// failed read, it returns null and keeps the previous current group.
		if(dataKeys==null||!isInDataDir(new File(getDataFile(dataKeys)))){
			return null;
		}
		if(gp.readFromFile(getDataFile(dataKeys))){
			currentWifiPointsGroup=gp;
			return currentWifiPointsGroup;
		}
		return null;
	}
	public 
	void saveToFile() throws Exception{
		// Both the final and the temporary path must stay inside the data directory; otherwise an
		// IOException is thrown before anything is written.
		if(!isInDataDir(new File(getDataFile(currentWifiPointsGroup.getKey())))
				||!isInDataDir(new File(getDataFile(".temp"+currentWifiPointsGroup.getKey())))){
			throw new IOException("invalid data key: "+currentWifiPointsGroup.getKey());
		}
		// The index is written before the data file. If writing the temp file fails, the index is
		// updated but the data file is left as it was.
		FileOutputStream fos=new FileOutputStream(new File(groupsInfoFile));
		wifiKeys.putDataKeys(currentWifiPointsGroup.getKey(), currentWifiPointsGroup.getALLWifis());
		wifiKeys.writeToStream(fos);
		fos.close();
		File fileTemp=new File(getDataFile(".temp"+currentWifiPointsGroup.getKey()));
		File file=new File(getDataFile(currentWifiPointsGroup.getKey()));
		
		if(currentWifiPointsGroup.writeToFile(fileTemp.toString())){
			FileInputStream fis=new FileInputStream(fileTemp);
			FileOutputStream fos2=new FileOutputStream(file);
			int len;
			byte[] buf=new byte[1024];
			while((len=fis.read(buf))>0){
				fos2.write(buf, 0, len);
			}
			fis.close();
			fos2.close();
		}
	}
	
	public void putWifiPointsGroupToCurrent(WifiPointManagerGroup gp){
		wifiKeys.putDataKeys(gp.getKey(), gp.getALLWifis());
		currentWifiPointsGroup=gp;
	}
	
	
	public WifiPointManagerGroup.MatchResult matchWifiPrint(long[] wifiPrint){
		// Requires a current group set by changeDataKeys or putWifiPointsGroupToCurrent.
		return currentWifiPointsGroup.match(wifiPrint);
	}
	
	
	public WifiPointManagerGroup getCurrentGroup(){
		return currentWifiPointsGroup;
	}
	
	private String groupsInfoFile="/";
	private String wifiKeysVersionFile="/";
	private String groupDatasFilePath="/";
	public String getDataFile(String key){
		return groupDatasFilePath+"/"+key;
	}
	private boolean isInDataDir(File f){
		try {
			// A separator is appended so that a sibling directory such as wifilocationdatas2 fails
			// the prefix test. The key "../wifigroupInfo", for example, resolves to
			// installPath/wifigroupInfo and is rejected. An IOException counts as outside.
			String base=new File(groupDatasFilePath).getCanonicalPath();
			if(!base.endsWith(File.separator)){
				base=base+File.separator;
			}
			return f.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
	public boolean isDataFileExists(int version){
		boolean ret=false;
		File f=new File(wifiKeysVersionFile);
		if(f.exists()){
			try {
				BufferedReader br=new BufferedReader(new InputStreamReader(new FileInputStream(f)));
				// The first line must be an integer. With "5" stored, version 3 gives true and 6
				// gives false; a missing, empty or non-numeric file gives false.
				int vs=Integer.valueOf(br.readLine());
				br.close();
				if(vs>=version){
					ret=true;
				}
			} catch (Exception e) {
			}
			
		}
		return ret;
	}
	/*
	 * 将下载的压缩包中的索引文件和数据文件按照要求存到各自的路径上
	 * 并将索引读取
	 */
	public void reSaveWithZipInputStream(ZipInputStream zios){
		try {
			ZipEntry ze=zios.getNextEntry();
			while(ze!=null){
				String name=ze.getName();
				if(name.equalsIgnoreCase("wifigroupInfo")){
					FileOutputStream fos=new FileOutputStream(new File(groupsInfoFile));
					int len;
					byte[] buf=new byte[1024];
					while((len=zios.read(buf))>0){
						fos.write(buf, 0, len);
					}
					fos.close();
				}
				else if(name.indexOf("wifilocationdatas/")==0){
					if(!name.equalsIgnoreCase("wifilocationdatas/")){
						// Only the second path segment names the file, so "wifilocationdatas/a/b"
						// is written to data file "a".
						String dataKeys=name.split("/")[1];
						File dataFile=new File(getDataFile(dataKeys));
						if(!isInDataDir(dataFile)){
							ze=zios.getNextEntry();
							continue;
						}
						FileOutputStream fos=new FileOutputStream(dataFile);
						int len;
						byte[] buf=new byte[1024];
						while((len=zios.read(buf))>0){
							fos.write(buf, 0, len);
						}
						fos.close();
					}
					
				}
				ze=zios.getNextEntry();
			}
			// The index is reloaded only after every entry is written; an exception stops the loop
			// and skips the reload.
			FileInputStream is=new FileInputStream(new File(groupsInfoFile));
			wifiKeys.readFromStream(is);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void readIndex(){
		try {
			// If the file cannot be opened, the previous in-memory index stays, since
			// readFromStream never runs.
			FileInputStream is=new FileInputStream(new File(groupsInfoFile));
			wifiKeys.readFromStream(is);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void writeIndex(){
		try {
			FileOutputStream outs=new FileOutputStream(new File(groupsInfoFile));
			wifiKeys.writeToStream(outs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public WifiLocationManager(String installPath){
		initFiles(installPath);
		try {
			// A missing or unreadable index leaves it empty, so matchDataKeys returns null for
			// every scan.
			FileInputStream is=new FileInputStream(new File(groupsInfoFile));
			wifiKeys.readFromStream(is);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	private void initFiles(String installPath){
		groupsInfoFile=installPath+"/wifigroupInfo";
		groupDatasFilePath=installPath+"/wifilocationdatas";
		wifiKeysVersionFile=installPath+"/wifiKeysVersionFile";
		File f=new File(groupDatasFilePath);
		if(!f.exists()){
			f.mkdirs();
		}
	}

	public static String getWifiLoctionDefaultDataPath(Context context,String addPath){
		
		File f=context.getExternalFilesDir(addPath);
		if(f==null){
			//没有内存卡设备
			f=context.getFilesDir();
			if(f==null){
				return "/";
			}
		}
		return f.toString();
	}
	
	
	

	
	static class WifiKeys{
		private HashMap<String,long[]> allWifiKey=new HashMap<String, long[]>();
		private ArrayList<String> allDataKeys=new ArrayList<String>();
		/*
		 * 将数组升序排列，方便比较
		 */
		private void sort(long[] wifis){
			for(int i=0;i<wifis.length-1;i++){
				for(int j=i+1;j<wifis.length;j++){
					if(wifis[i]>wifis[j]){
						long tem=wifis[i];
						wifis[i]=wifis[j];
						wifis[j]=tem;
					}
				}
			}
		}
		
		/**
		 * Binary search over the inclusive range start..end of an ascending array. Searching
		 * {3,7,9} for 8: center 1 holds 7, so the search moves to 2..2, where 9 is not 8 and
		 * start>=end, so the result is false.
		 */
		private boolean isContain(long wifi,long[] wifis,int start,int end){
			int center=(start+end)/2;
			if(start>=end&&wifis[center]!=wifi){
				return false;
			}
			else{
				if(wifis[center]>wifi){
					return isContain(wifi,wifis,start,center-1);
				}
				else if(wifis[center]<wifi){
					return isContain(wifi,wifis,center+1,end);
				}
				else{
					return true;
				}
			}
		}
		private void clear(){
			allDataKeys.clear();
			allWifiKey.clear();
		}
		/*
		 * map键为wifi地图名字，
		 * 匹配策略为只要数列中任何一点被包含就认为是该地图
		 */
		private String matchDataKeys(long[] wifiPrint){
			// The first scan entry found under any key wins, and among keys the earliest added
			// wins. Empty arrays are skipped, and scan values are masked while stored values are
			// not.
			for(int i=0;i<wifiPrint.length;i++){
				for(int j=0;j<allDataKeys.size();j++){
					String dataKeys=allDataKeys.get(j);
					long[] wifis=allWifiKey.get(dataKeys);
					if(wifis.length>0){
						if(isContain(wifiPrint[i]&0x00ffffffffffffL, wifis, 0, wifis.length-1)){
							return dataKeys;
						}
					}
				}
			}
			return null;
		}
		
		/**
		 * A repeated key keeps its original position and replaces its array; the caller's array is
		 * sorted in place.
		 */
		private void putDataKeys(String dataKeys,long[] wifis){
			if(!allWifiKey.containsKey(dataKeys)){
				allDataKeys.add(dataKeys);
			}
			sort(wifis);
			allWifiKey.put(dataKeys, wifis);
		}
		
		private void writeToStream(OutputStream os) throws Exception{
			// The layout is a key count followed by key-string and long-array pairs in allDataKeys
			// order, which readFromStream reads back the same way.
			StreamUtil.write(os, allDataKeys.size());
			for(int i=0;i<allDataKeys.size();i++){
				String dataKeys=allDataKeys.get(i);
				long[] wifis=allWifiKey.get(dataKeys);
				StreamUtil.write(os, dataKeys);
				StreamUtil.write(os, wifis);
			}
		}
		
		private void readFromStream(InputStream is) throws Exception{
			// Because the index is cleared first, a read that fails partway leaves only the keys
			// read so far.
			clear();
			int dataKeysSize=StreamUtil.readInt(is);
			for(int i=0;i<dataKeysSize;i++){
				String dataKeys=StreamUtil.readString(is);
				long[] wifis=StreamUtil.readLongArray(is);
				putDataKeys(dataKeys, wifis);
			}
		}
	}
}
