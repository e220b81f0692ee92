/*
 * Static helpers for a game running on the Java ME profile: resource path building, random
 * numbers, file and pack loading, record store saves, text measuring and small math and array
 * utilities. Resources come either from a single pack read by loadResData, which fills the shared
 * title and dataList tables, or straight from the classpath. Once the pack is loaded,
 * loadFile(path) and loadImage(path) look names up in those tables, so loadResData must run before
 * those calls. Saves go through writeRMS and readRMS, which agree that a one-byte record is an
 * empty placeholder.
 */
package com.game.util;

import com.game.sprite.RectPoint;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Random;
import java.util.TimeZone;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class Tools {
	/** 资源路径*/
	private static final String[] PATHS={"/res/",
										"/res/ui/",
										"/res/map/resource/",
										"/res/mode/",
										"/res/map/data/",
										"/res/script/",
										"/res/nopage/",};
	
	/**
	 * Name prefixes used inside the pack, indexed by the RES_* constants; it has no entry for
	 * RES_NOPAGE.
	 */
	private static final String[] RESPATHS={"",
											"ui_",
											"map_resource_",
											"mode_",
											"map_data_",
											"script_"};
	
	/**
	 * Extensions indexed by PNG, SPRITE, BIN and MID.
	 */
	private static final String[] FILE_TYPE={ "png",
		 									  "sprite",
		 									  "bin",
		 									  "mid"};
	
	/** 随机数产生器*/
	private static final Random random=new Random();
	
	/** 默认字体色*/
	public final static int DEFAULT_COLOR=0x00ffffff;
	
	/** 默认字体*/
	private static final Font DEFAULT_FONT=Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	
	/** 默认字体高度*/
	public static final int DEFAULT_FONT_HEIGHT=DEFAULT_FONT.getHeight();
	
	/** 中文字符宽度*/
	public static final int FONT_WIDTH=DEFAULT_FONT.charWidth('i');
	
	/** 英文，符号字体宽度*/
	public static final int EN_FONT_WIDTH=DEFAULT_FONT.charWidth('a');
	
	/** 资源,下面都是路径类型*/
	public static final byte RES=0;
	
	public static final byte RES_UI=1;
	
	public static final byte RES_MAP_RESOURCE=2;
	
	public static final byte RES_MODE=3;
	
	public static final byte RES_MAP_DATA=4;
	
	public static final byte RES_SCRIPT=5;
	public static final byte RES_NOPAGE=6;
	
	/** 文件类型图片*/
	public final static byte PNG=0;
	
	/** 列表文件*/
	public final static byte SPRITE=1;
	
	public final static byte BIN=2;
	
	public final static byte MID=3;
	
	/** 不是需要的文件*/
	public final static byte NOTTYPE=-1;
	
	
	/** 临时随机数*/
	private static int ranInt2=0;
	
	/** 文件列表*/
	private static String[] title;
	
	/** 文件数据列表*/
	private static byte[][] dataList;
	
    /**
     * 根据提供的参数，返回文件名	
     * @param dir 目录
     * @param fileName 文件名
     * @param fileType 文件类型
     * @return		返回文件路径
     *  */
     public static final String getDirectory( byte dir,  String fileName,  byte fileType)
     { 
    	 return getDirectory(dir, fileName, fileType, true);
     }
    /**
     * 根据提供的参数，返回文件名	
     * @param dir 目录
     * @param fileName 文件名
     * @param fileType 文件类型
     * @param isResData true 指定文件打在资源包中
     * @return		返回文件路径
     *  */
    public static final String getDirectory( byte dir,  String fileName,  byte fileType, boolean isResData)
    {
    	
    	StringBuffer sb=new StringBuffer();
    	// Pack entries are flat names with a prefix, while loose files sit in directories, e.g.
    	// (RES_UI, "menu", PNG) gives "ui_menu.png" with isResData true and "/res/ui/menu.png"
    	// with false; RES_NOPAGE always takes the directory form because RESPATHS has no sixth
    	// entry.
    	sb.append(isResData&&dir!=RES_NOPAGE?RESPATHS[dir]:PATHS[dir]);
    	sb.append(fileName);
    	// NOTTYPE leaves the name without an extension.
    	if(fileType != NOTTYPE)
    	{
    		sb.append(".");
    		sb.append(FILE_TYPE[fileType]);
    	}
    	return sb.toString();
    	
    }
    
    /**
     * 返回默认字体
     * @return 返回默认字体
     *  */
    public static final Font getFont(){
    	
    	return DEFAULT_FONT;
    }

	
    /**
     * 返回概率为p的随机数，boolean 逻辑
     * @param probability 命中概率（百分比）
     * @return true 为命中
     * */
	public static final boolean getProbability( int probability) {
		
		// A random scale of 1 to 100 is drawn first, and the roll is then compared against the
		// same scale, e.g. rand 50 and probability 30 gives true when getRand(5000) is at most
		// 1500.
		int rand=getRand(1, 100);
		
		return getRand(rand*100)<=rand*probability;
	}
	
    /**
	 * 设定随机数种子
	 * @param seed 种子
	 * */
	public static final void setSeed( long seed) {
		random.setSeed(seed);
	}
	
	/**
	 * 得到随机数
	 * @param range 随机数的区间
	 * @return 返回随机数【0-range】
	 * */
	public static final int getRand( int range) {
		return getRand(0, range);
	}
	
	/**
	 * 得到随机数
	 * @param min,max 随机数的区间
	 * @return 返回随机数【min-max】
	 * */
	public static final int getRand( int min,  int max) {
		// The modulus is the count of values from min to max inclusive, e.g. (90,110) gives 21
		// values, so the result lies in 90..110.
		int ranInt=Math.abs(random.nextInt())%(max+1-min);
		return ranInt+min;
	}
	
	/**
	 * 从数组中任意返回一个数
	 * @param num 数组
	 * @return 返回数组中的任意数
	 * */
	public static final int getRand( int[] num) {
		// The array must be non-empty, since an empty one makes the modulus in getRand zero.
		return num[getRand(0, num.length-1)];
	}
	
	/**
	 * 得到随机的90-110的伤害
	 * @param hurt 基本伤害
	 * @return 随机波动的伤害
	 * */
	public static final int getRandHurt( int hurt) {
		
		int ranInt1=getRand(90, 110);

		// Redraws until the multiplier differs from the previous call's, so repeated hits vary.
		while(ranInt1==ranInt2){
			ranInt1=getRand(90, 110);
		}
		
		// Integer percent scaling, e.g. hurt 50 with 95 gives 47.
		hurt=hurt*ranInt1/100;
		
		ranInt2=ranInt1;
		
		// Small bases can round to zero, e.g. 1*90/100 is 0, and are then replaced by a random
		// 1..10.
		if(hurt<=0)hurt=getRand(1, 10);
		
		return hurt;
	}
	
    /**
     * 将相关数据集中读取
     * @param path 资源包名称
     * 	 */
	public static final void loadResData(String path){
		try {
			// Reads the pack with isRes false so the lookup branch of loadFile is bypassed while
			// title is being built.
			ByteArrayInputStream bais=new ByteArrayInputStream(loadFile(path,false));
			DataInputStream dis=new DataInputStream(bais);
			//加载标题
			int len=dis.readShort();
			title=new String[len];
			//得到文件的大小数据
			int[] fileSize=new int[len];
			//创建数据
			dataList=new byte[len][];
			//创建文件的大小
			for(int i=0;i<len;i++){
				//得到标题
				title[i]=dis.readUTF();
				//得到文件大小
				fileSize[i]=dis.readInt();
			}
			//读取每个文件数据
			for(int i=0;i<len;i++){
				dataList[i]=new byte[fileSize[i]];
				// Bodies follow each other with no separators, so each read must take exactly
				// fileSize[i] bytes for the next one to line up.
				dis.read(dataList[i],0,fileSize[i]);
			}
			dis.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}
	
    /**
     * 根据list name读取数据内容
     * @param key 数据List BUT中的名称 文件路径
     * 	 */
	private static final byte[] getData(String key){
		// Linear search by exact name; an unknown key returns null rather than falling back to the
		// classpath.
		for(int i=0;i<title.length;i++){
			if(title[i].equals(key)){
				return dataList[i];
			}
		}
		return null;
	}
	
    /**
     * 根据文件名路径加载文件数据
     * @param path 文件名路径
     * 	 */
	public static final byte[] loadFile( String path) {
		return loadFile(path, true);
	}
	
	public static final InputStream loadFileStream( String path) {
		return new ByteArrayInputStream(loadFile(path));
	}
	/**
	 * 读取资源文件数据
	 * @param path 文件路径
	 * @param isRes 标识
	 * @return 返回资源数据
	 * */
	public static final byte[] loadFile(String path,boolean isRes){
		// With a pack loaded, paths are treated as pack entry names, such as the ones getDirectory
		// builds with isResData true.
		if(isRes&&title!=null){
			return getData(path);
		}
		try {
            // Any class works for a path starting with "/", since such paths resolve from the
            // classpath root.
            InputStream inStream = path.getClass().getResourceAsStream(path);
            if (inStream == null)
                throw new IOException(path + "\ufffd\u013c\ufffd\ufffd\u04b2\ufffd\ufffd\ufffd\ufffd\ufffd");
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] data = new byte[1024];
				int len;
				// Copies in 1024-byte chunks until end of stream, so the whole resource ends up in
				// one array.
				while ((len = inStream.read(data)) != -1) {
					baos.write(data, 0, len);
				}
				inStream.close();
				return baos.toByteArray();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		// Reached when the resource is missing or reading fails, after the exception is printed.
		return null;
	}
	/**
	 * 将字节数据转换成数据输入流
	 * @param data 数据
	 * @return 从内存中读取的数据输入流
	 * */
	public static final DataInputStream convertStream(byte[] data){
		if(data==null)return null;
		ByteArrayInputStream bais=new ByteArrayInputStream(data);
		return new DataInputStream(bais);
	}
	/**
	 * 写入数据到RMS
	 * @param data 数据
	 * @param recordName RMS数据区名字
	 * @param index 第几个数据区
	 * */
	public static final void writeRMS(byte[] data,String recordName,int index){
		RecordStore rs=null;
		try{
			// Opening with createIfNecessary true makes a missing store on first save.
			rs=RecordStore.openRecordStore(recordName, true);
            // 如果你要修改第5条记录,而这个时候这条记录还不存在,那么就补齐到第5条
            if(rs.getNumRecords()<index){
                for(int i=1;i<index;i++){
                    byte[] tem=null;
                    // getRecord throws for an ID that does not exist, which is treated here as a
                    // gap to fill.
                    try{tem=rs.getRecord(i);}catch(Exception ex){tem=null;}
                    if(tem==null){
                        rs.addRecord(new byte[]{0}, 0, 1);
                    }else{
                        if(tem.length<1){

                        }
                    }
                }
                rs.addRecord(data, 0, 
                        data.length);
            }else{
                // An existing index is overwritten in place.
                rs.setRecord(index, data, 0, 
                        data.length);
            }
			rs.closeRecordStore();
			rs=null;
		}catch(Exception ex){
			try{
				// Closes the store even after a failure so it is not left open.
				if(rs!=null){
					rs.closeRecordStore();
					rs=null;
				}
				ex.printStackTrace();
			}catch(Exception ex1){
				ex1.printStackTrace();
			}
		}
	}
	/**
	 * 从RMS中读取指定RecordStore中的数据
	 * @param recordName RMS数据区名字
	 * @param index 第几个数据区
	 * @return 从内存中读取的数据输入流
	 * */
	public static final DataInputStream readRMS(String recordName,int index){
		RecordStore rs=null;
		try{
			rs=RecordStore.openRecordStore(recordName, true);
			String[] tem=RecordStore.listRecordStores();
			// 如果没有任何RecordStore并且RecordStore中的记录数小于index那么就不读了
			if(tem==null){
				if(rs.getNumRecords()<index){
					return null;
				}
			}
			byte[] data=null;
			try{
				data=rs.getRecord(index);
			}catch(Exception ex){
				data=null;
			}
			rs.closeRecordStore();
			if(data==null){
				return null;
			}else{
				// A one-byte record is the placeholder written by writeRMS, so it reads as no
				// save.
				if(data.length==1){
					return null;
				}
			}
			// Returns a stream over a copy in memory; the store is already closed at this point.
			return convertStream(data);
		}catch(Exception ex){
			try{
				if(rs!=null){
					rs=null;
				}
				ex.printStackTrace();
			}catch(Exception ex1){
				ex1.printStackTrace();
			}
		}
		return null;
	}
	/**
	 * 返回当前时间，格式为 年-月-日 时:分
	 * @return 返回当前时间
	 * */
	public static final String getTime(){
		Calendar c=Calendar.getInstance(TimeZone.getDefault());
		StringBuffer sb=new StringBuffer();
		sb.append(c.get(Calendar.YEAR));
		sb.append("-");
		// Calendar.MONTH counts from 0, hence the +1; no field is zero-padded, so a minute of 5
		// prints as "5".
		sb.append(c.get(Calendar.MONTH)+1);
		sb.append("-");
		sb.append(c.get(Calendar.DATE));
		sb.append(" ");
		sb.append(c.get(Calendar.HOUR_OF_DAY));
		sb.append(":");
		sb.append(c.get(Calendar.MINUTE));
		return sb.toString();
	}
	public static final int returnItemIndex(int itemIndex, int number, int type){
		switch(type){
		// Moves back and wraps to the last item, e.g. index 0 of 4 items gives 3.
		case 0://左，上
			if(itemIndex-1<0&&number>0){//下一个就是最后一个选项
				itemIndex=number-1;
			}else{
				itemIndex--;
			}
			break;
		case 1://右下
			// Moves forward and wraps, e.g. index 3 of 4 items gives 0.
			itemIndex=(itemIndex+1)%(number);//强制让当前指针回头
			break;
		default:
			// Any other type resets the selection to 0.
			return 0;
		}
		return itemIndex;
	}
	
	public static final int pow(int a,int b){
		int temp=a;
		if(b==0) return 1;
		if(b==1) return a;
		// Multiplies a by itself b-1 more times, e.g. pow(3,4) is 3*3*3*3 = 81.
		if(b>1){
			for(int i=0;i<b-1;i++)
				a*=temp;
		}
		return a;
	}
	
	/**
	 * 返回数字长度
	 * @param number 数字
	 * @return 数字长度
	 * */
	public static final int getNumberLength(final int number){
		int len=1;
		// Counts decimal digits of the magnitude, so 0 gives 1 and -120 gives 3.
		int tem=Math.abs(number);
		while(tem>9){
			len++;
			tem=tem/10;
		}
		return len;
	}
	
	/**
	 * 返回当前条的值
	 * @param ctw 总宽度
	 * @param endNumber bcolor 最大值
	 * @param bNumber bcolor数据当前值
	 * @return 返回当前条的长度
	 * */
	public static final int getTiaoWidth(int ctw,int endNumber,int bNumber){
		// Scales the full width ctw by bNumber/endNumber in fixed point, e.g. ctw 100, endNumber
		// 200, bNumber 50 gives 25; a full or over-full value, or endNumber 0 or below, returns
		// ctw unchanged.
		if(bNumber<endNumber&&endNumber!=bNumber&&endNumber>0)
			ctw=MathFP.toInt(MathFP.mul(MathFP.div(MathFP.toFP(ctw),MathFP.toFP(endNumber)), MathFP.toFP(bNumber)));
		
		return ctw;
	}
	
	
	/**
	 * 返回扩大后的新数组
	 * @param oldArray 旧数组
	 * @return 返回扩大后的新数组
	 * */
	public static final int[][] expandArray(int[][] oldArray,int expandBy){
		int[][] newArray=new int[oldArray.length+expandBy][];
		// The new array has oldArray.length+expandBy slots; every old element is copied except
		// when expandBy is -1, which drops the last, e.g. {1,2,3} by 2 gives {1,2,3,0,0} and by -1
		// gives {1,2}. Inner rows are shared, not copied.
		System.arraycopy(oldArray, 0, newArray, 0, expandBy==-1?oldArray.length-1:oldArray.length);
		return newArray;
	}
	/**
	 * 返回扩大后的新数组
	 * @param oldArray 旧数组
	 * @return 返回扩大后的新数组
	 * */
	public static final int[] expandArray(int[] oldArray,int expandBy){
		int[] newArray=new int[oldArray.length+expandBy];
		System.arraycopy(oldArray, 0, newArray, 0,expandBy==-1?oldArray.length-1:oldArray.length);
		return newArray;
	}
	/**
	 * 返回扩大后的新数组
	 * @param oldArray 旧数组
	 * @return 返回扩大后的新数组
	 * */
	public static final byte[] expandArray(byte[] oldArray,int expandBy){
		byte[] newArray=new byte[oldArray.length+expandBy];
		System.arraycopy(oldArray, 0, newArray, 0,expandBy==-1?oldArray.length-1:oldArray.length);
		return newArray;
	}
	
	/**
	 * 判断两个矩形是否相交
	 * @param x1,y1,width1,height1 第一个矩形
	 * @param x2,y2,width2,height2 第二个矩形
	 * @return 是否相交
	 * */
	public static final boolean intersectRect(int x1, int y1,
			int width1, int height1, int x2, int y2, int width2, int height2) {
		// Rectangles that only touch count as apart, e.g. x1 0 width1 10 and x2 10 gives false.
		if ((y2 + height2 <= y1) || (y2 >= y1 + height1) || (x2 + width2 <= x1) || (x2 >= x1 + width1))
			return false;
		else
			return true;
	}
	
	/**
	 * 判断两个矩形是否碰撞
	 * @param rect1
	 * @param rect2
	 * @return true-碰撞，false-不碰撞
	 */
	public static boolean intersectRect(RectPoint rect1, RectPoint rect2) {
		return intersectRect(rect1.x, rect1.y, rect1.w, rect1.h,
				rect2.x, rect2.y, rect2.w, rect2.h);
	}
	public static boolean intersectRect(RectPoint rect1, int x2, int y2, int width2, int height2) {
		return intersectRect(rect1.x, rect1.y, rect1.w, rect1.h,
				x2, y2, width2, height2);
	}
	
	/**
	 * 把字符串变成数字
	 * @param str 	字符串
	 * @return	int value
	 * */
	public static final int str2int(final String str) {
		// Null or empty input, a failed parse and "false" all give 0; "true" gives 1.
		if(str == null || str.equals(""))
			return 0;
		if(str.equals("true"))
			return 1;
		if(str.equals("false"))
			return 0;
		int returnValue = 0;
		try {
			// A 0x or 0X prefix parses the rest as hex, e.g. "0x1F" gives 31.
			if (str.startsWith("0x")||str.startsWith("0X")) {
				returnValue = Integer.parseInt(str.substring(2), 16);
			} else {
				returnValue = Integer.parseInt(str);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return returnValue;
	}
	public static final int[] getIntKeyValue(final String source,final char splitFormat) {
		// Each piece goes through str2int, e.g. "1,0x10,true" split on ',' gives {1,16,1}.
		String[] tmpArr = split(source, splitFormat);
		int[] returnIntArr = null;
		if (tmpArr != null) {
			returnIntArr = new int[tmpArr.length];
			for (int i = 0; i < tmpArr.length; i++) {
				returnIntArr[i] = str2int(tmpArr[i]);
			}
		}
		tmpArr=null;
		return returnIntArr;
	}
	public static final int getStringWidth(String str) {
		return DEFAULT_FONT.stringWidth(str);
	}
	
	/**
	 * Counts lines needed to show str within width pixels: a newline starts a line, and a line
	 * also breaks when the current width passes width or the next character would push it past,
	 * e.g. width 20 and 6-pixel characters breaks after the third character.
	 */
	public static final int getLine(OString str,int width){
		int j=0;
		
		int line=1;
		
		int len=str.length();
		
		int lw=0;
		
		while(j<len){
			char c=str.charAt(j);
			if(c=='\n'){
				lw=0;
				line++;
			}else{
				lw+=getCharWidth(c);
				if(j+1<len){
					c=str.charAt(j+1);
					if(lw>width||lw+getCharWidth(c)>width){
						lw=0;
						line++;
					}
				}
			}
			j++;
		}
		
		return line;
	}
	
	public static final int getCharWidth(char c){
		int width=0;
		if(isChinese(c)){
			width=FONT_WIDTH;
		}else{
			width=EN_FONT_WIDTH;
		}
		return width;
	}
	
	private static final boolean isChinese(char c) {
		// Characters below 256 are measured with the narrow width and all others with FONT_WIDTH.
		if (c < 256 && c >= 0)
			return false;
		else
			return true;
	}
	
	public static final String[] split(String value, char delimiter) {
		char[] valueChars = value.toCharArray();
		int lastIndex = 0;
		ArrayList strings = null;
		for (int i = 0; i < valueChars.length; i++) {
			char c = valueChars[i];
			if (c == delimiter) {
				if (strings == null) {
					strings = new ArrayList();
				}
				// Each delimiter closes a piece, so adjacent delimiters give empty strings, e.g.
				// "a,,b" gives {"a","","b"}.
				strings.add(new String(valueChars, lastIndex, i - lastIndex));
				lastIndex = i + 1;
			}
		}
		if (strings == null) {
			// Without any delimiter the whole value comes back as a single element.
			return new String[] { value };
		}
		// Adds the text after the last delimiter, which is empty when value ends with one.
		strings.add(new String(valueChars, lastIndex, valueChars.length
				- lastIndex));
		return (String[]) strings
				.toArray(new String[strings.size()]);
	}
	
	/**
	 * 读取图片
	 * @param path 路径
	 * @return 返回图片对象
	 * */
	public static final Image loadImage( String path) {
		return loadImage(path,true);
	}
	
	/**
	 * isPage true reads from the loaded pack, false from the classpath.
	 */
	public static final Image loadImage( String path,boolean isPage) {
		return createImage(path,false,isPage);
	}
	
	// png 图片头
	static byte HEADChunk[] = new byte[]{(byte)0x89,0x50,0x4e,0x47,0xd,0xa,0x1a,0xa};
	/**
	 * Written after the file body in createImage when readPng is true.
	 */
	static byte IENDChunk[] = new byte[]{0, 0, 0, 0, 73, 69, 78, 68, (byte)0xae,(byte)0x42,0x60,(byte)0x82};
	
	private static final Image createImage(String path,boolean readPng,boolean isPage){
		try{
			byte[] data=loadFile(path,isPage);
			if(data==null)return null;
			// The loadImage overloads pass false here, so their bytes go to Image.createImage
			// unchanged.
			if(readPng){
				DataInputStream dis=new DataInputStream(new ByteArrayInputStream(data));
				ByteArrayOutputStream baos=new ByteArrayOutputStream();
				DataOutputStream dos=new DataOutputStream(baos);
				//写入png图片头
				dos.write(HEADChunk);
				dos.write(data);
				dis.close();
				dos.write(IENDChunk);
				data=baos.toByteArray();
				baos.close();
			}
			return Image.createImage(data, 0, data.length);
		}catch(IOException ex){
			ex.printStackTrace();
		}
		return null;
	}
}
