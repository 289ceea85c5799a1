/*
 * Builds random 40-digit hex keys and combines a string's SHA-1 hex digest with such a key by
 * XOR-ing one hex digit at a time. getKeySHA yields a key of the shape that parse and stringify
 * accept. parse hashes the input and XORs the digest with the key; stringify XORs a hex string
 * with the key again, and since XOR undoes itself this gives back the digest.
 */
package com.rentelin.help;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Keys_SHA {
	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * Returns a value from min to max inclusive; with (0, 1) it is 0 or 1.
	 */
	private int getRandomSHA(int min, int max) {
		return RANDOM.nextInt(max - min + 1) + min;
	}

	private String getHex() {
		int n = 0;
		for (int i = 4; i > 0; i--) {
			// Subtraction binds before the shift, so each random bit goes to position i-1, giving
			// 0..15, which is one lowercase hex digit.
			n += getRandomSHA(0, 1) << i - 1;
		}

		return Integer.toHexString(n);
	}
	
    private boolean match(String regex,String str)
    {
    	Pattern pattern = Pattern.compile(regex);
    	Matcher match = pattern.matcher(str);
    	return match.matches();
    }
	
	/**
	 * 40 random digits, matching the 40-character length parse and stringify demand.
	 */
	public String getKeySHA() {

		StringBuffer keysBuffer = new StringBuffer();
		int n = 40;
		for (int i = 0; i < n; i++) {
			keysBuffer.append(getHex());
		}

		return keysBuffer.toString();
	}


    //SHA1摘要，返回十六进制字符串
	public String SHA1( String charts,boolean isCases){
		if(charts==null||charts.length()==0){
			return "";
		}
		char hexDigits[]={'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};
		if(isCases){
			hexDigits=new char[]{'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};
		}
		
	     try{

	            MessageDigest shaMsg = MessageDigest.getInstance("SHA1");

	            shaMsg.update(charts.getBytes("UTF-8"));
	            
	            byte chartsByte[]=shaMsg.digest();
	            
	            int len=chartsByte.length;
	            
	            char buffer[]=new char[len*2];
	            
	            int n=0;
	            
	            for(int i=0;i<len;i++){
	            	byte c=chartsByte[i];
	            	// The byte widens to int with its sign, so the mask keeps only the high
	            	// nibble: 0xAB (-85) gives 0xA, then 0xB from the low nibble.
	            	buffer[n++]=hexDigits[(c>>>4)& 0x0f];
	            	buffer[n++]=hexDigits[c&0x0f];
	            }

	         return new String(buffer);
	         
	        }catch (Exception ex)  {

	            ex.printStackTrace();

	        } 


		// Reached only when the digest fails; callers then get "" as for empty input.
		return "";
	}


    //加密：对str取SHA1摘要，再与key逐位异或，返回十六进制字符串
    public String parse( String str,String key) throws Exception {

    	
    	// The key must be exactly 40 hex digits in either case; a null key throws
    	// NullPointerException here instead.
    	if( (key.isEmpty() || key.length() !=40) || !match("^[0-9a-fA-F]{1,40}$",key)) {
	    	throw new Exception("加密key不符合使用要求，无法对字符串时进行加密运算！");
    	}
    	
    	// SHA-1 gives 20 bytes, so 40 hex digits line up with the key; for null or empty str SHA1
    	// returns "" and the loop's first index throws.
    	String newStr=SHA1(str, false),newKey=key;
    	StringBuffer result=new StringBuffer();
    	
    	int len=newKey.length();

    	for(int n=0;n<len;n++){
    	    int  c=Integer.parseInt(String.valueOf(newStr.toCharArray()[n]),16);
    	    int  k=Integer.parseInt(String.valueOf(newKey.toCharArray()[n]),16);
    	    // Each XOR of two digits is 0..15, so exactly one hex digit is appended, e.g. 'a' (10)
    	    // ^ '3' (3) = 9.
    	    result.append(Integer.toHexString(c^k));
    	}
        
       return result.toString();
    }




    //解密：将str与key逐位异或，还原parse异或前的十六进制字符串
    public String stringify( String str,String key) throws Exception {
    	
    	
    	if( (key.isEmpty() || key.length() !=40) || !match("^[0-9a-fA-F]{1,40}$",key)) {
	    	throw new Exception("加密key不符合使用要求，无法对字符串时进行加密运算！");
    	}

    	// str may be shorter than the key; only its own length is processed, and any non-hex
    	// character throws NumberFormatException.
    	if(str.length()>key.length()){
	    	throw new Exception("加密字符串超出加密运算长度，请检查str长度是否在40位以内！");
    	}
    	
    	final StringBuffer result=new StringBuffer();
    	final  String newKey=key,newStr=str;
    	int len=newStr.length();

    	for(int n=0;n<len;n++){
    	    int  c=Integer.parseInt(String.valueOf(newStr.toCharArray()[n]),16);
    	    int  k=Integer.parseInt(String.valueOf(newKey.toCharArray()[n]),16);
    	    result.append(Integer.toHexString(c^k));
    	}
        
       return result.toString();
    }

}
