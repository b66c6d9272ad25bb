/*
 * Static string helpers for validating user input and for exchanging fixed-size, NUL-terminated
 * byte buffers with C-side code. parseCString and genCString are the two directions of that
 * conversion, both using the platform default charset. filterSpecChars and containsSpecialChar
 * share the GOSREG character list.
 */
package android.goscam.utils;

import android.text.TextUtils;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils
{
    /**
     * 过滤特殊字符串用的
     */
    private static final String GOSREG = "[ $&^#~`;,!{}()/\\:*?<>|\"\n\t]";

    /**
     * Returns true for a null array or any empty element; an empty varargs call returns false.
     */
    public static boolean hasEmptyArgs(String... strings)
    {
        if (strings == null)
        {
            return true;
        }
        int size = strings.length;
        if (size == 1)
        {
            return TextUtils.isEmpty(strings[0]);
        }
        for (int i = 0; i < size; i++)
        {
            if (TextUtils.isEmpty(strings[i]))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * The range is inclusive at both ends; a null string is never in range.
     */
    public static boolean lengthBetween(String string, int min, int max)
    {
        if (string == null)
        {
            return false;
        }
        return string.length() >= min && string.length() <= max;
    }


    /**
     * 获取c端字串
     *
     * @param data  字节数组
     * @param start 起始坐标
     * @param len   长度
     *
     * @return 之后的字符串
     */
    public static String parseCString(byte[] data, int start, int len)
    {
        // trim also strips leading and trailing NULs, because they are below space. So "ab\0cd" is
        // cut to "ab" below, and a buffer of only NULs becomes "".
        String dstString = (new String(data, start, len)).trim();
        int endIndex = dstString.indexOf(0);
        if (endIndex < dstString.length() && endIndex > 0) {
            dstString = dstString.substring(0, endIndex);
        }
        return dstString.trim();
    }

    /**
     * 获取c端字串
     *
     * @param data  字节数组
     * @param len   长度
     *
     * @return 之后的字符串
     */
    public static String parseCString(byte[] data, int len) {
        return parseCString(data,0,len);
    }

    /**
     * 获取c端字串
     *
     * @param data  字节数组
     *
     * @return 之后的字符串
     */
    public static String parseCString(byte[] data) {
        return parseCString(data,0,data.length);
    }
    /**
     * 转化为带C String结尾为字节数组
     *
     * @param str    被转换为c string的string
     * @param maxLen 字节数组max长度
     *
     * @return buffer
     */


    public static byte[] genCString(String str, int maxLen)
    {
        if(maxLen < 1) {
            maxLen = 1;
        }
        // Bytes past the copied text stay zero, which pads the buffer with NULs.
        byte[] buffer = new byte[maxLen];

        if (str == null || str.length() == 0 || maxLen == 1)
        {
            buffer[0] = 0;
            return buffer;
        }
        byte[] bytes = str.getBytes();
        int len = bytes.length;
        // Keeps one byte for the terminator: "hello" with maxLen 4 gives "hel\0".
        len = len <= maxLen - 1 ? len : maxLen - 1;
        System.arraycopy(bytes, 0, buffer, 0, len);
        buffer[len] = 0;

        return buffer;
    }



    /**
     *从字符串中表中获取TUTK的UID串
     *
     *@param content tutk1111表中的一数据
     *
     *@return tutk uid
     */
    public static  String genTutkUid(String content)
    {
        if(content == null || content.length() < 20 || !content.contains("111A"))
        {
            return  null;
        }
        // The UID is taken as the 16 characters before the first "111A" plus "111A", 20 characters
        // in all. "111A" at index 16 gives substring(0, 20), and an index below 16 gives null.
        int index = content.indexOf("111A");
        if(index < 16 || index + 4 > content.length())
        {
            return  null;
        }
        return content.substring(index - 16,index + 4);
    }

    
    public static boolean checkEmail(String email){
        boolean flag = false;
        // A null email throws inside matcher and is caught, so it yields false.
        try{
            String check = "^([a-z0-9A-Z]+[-|_|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
            Pattern regex = Pattern.compile(check);
            Matcher matcher = regex.matcher(email);
            flag = matcher.matches();
        }catch(Exception e){
            flag = false;
        }
        return flag;
    }
    
    public static boolean checkMobileNumber(String mobileNumber){
        boolean flag = false;
        try{
	        // matches() requires the whole input to fit one branch: an 11-digit mobile number with
	        // a 13x, 15x (not 154) or 18x prefix, or a landline such as 010-12345678 or
	        // 0755-1234567. Null input is caught and gives false.
	        Pattern regex = Pattern.compile("^(((13[0-9])|(15([0-3]|[5-9]))|(18[0,5-9]))\\d{8})|(0\\d{2}-\\d{8})|(0\\d{3}-\\d{7})$");
	        Matcher matcher = regex.matcher(mobileNumber);
	        flag = matcher.matches();
        }catch(Exception e){
            flag = false;
        }
        return flag;
    }
    
    public static boolean checkIfEditTextUnderLength(int length,EditText... editTexts){
    	// No fields counts as too short; null entries are skipped, so a call with only nulls
    	// returns false.
    	if(editTexts == null || editTexts.length == 0){
    		return true;
    	}
    	for(EditText text : editTexts){
    		if(text!= null && text.getText().length() < length){
    			return true;
    		}
    	}
    	return false;
    }

    public static String filterSpecChars(String str)
    {
        String msg = str;
        if (msg == null || msg.length() < 0)
        {
            return "";
        }

        char [] chars = GOSREG.toCharArray();
        for (char _char: chars)
        {
            // Each listed character is removed everywhere it occurs, so "a b;c" becomes "abc".
            msg = msg.replace(_char + "", "");
        }
        return msg;
    }

    public static boolean containsSpecialChar(String str)
    {
        if (str == null || str.length() < 0)
        {
            return false;
        }

        char [] chars = GOSREG.toCharArray();
        for (char _char: chars)
        {
            // Returns on the first listed character found.
            if (str.contains(_char + ""))
            {
                return true;
            }
        }

        return false;
    }

}
