/*
 * Static helpers for Android views: API-level switches for rule removal, real screen size and
 * density dpi, dp/px conversion from the display density, child lookup in a ViewGroup,
 * measure-spec handling, an angle between two points, and resource lookups either through
 * Resources or by reflecting over the app's nested R classes. Each SDK_INT check sends API 17 and
 * later to a @TargetApi(17) helper, so the newer calls run only where they exist.
 */
package android.goscam.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.goscam.dbg.dbg;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout.LayoutParams;

import java.lang.reflect.Field;

public class ViewsUtils {
	public static void removeRule(LayoutParams lp, int verb) {
		if(Build.VERSION.SDK_INT >= 17) {
			removeRule17(lp, verb);
		} else {
			// Below API 17 there is no removeRule, so setting the rule's anchor to 0 clears it
			// instead.
			lp.addRule(verb, 0);
		}
	}
	
	@TargetApi(17)
	private static void removeRule17(LayoutParams lp, int verb) {
		lp.removeRule(verb);
	}
	
	@SuppressWarnings("deprecation")
	public static Point getRealSize(Context ctx) {
		Point poRealSize = null;
		if(Build.VERSION.SDK_INT >= 17 ) {
			poRealSize = getRealSize17(ctx);
		} else {
			// Before API 17 the size comes from the resource display metrics rather than from the
			// real display size.
			DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
			poRealSize = new Point(dm.widthPixels, dm.heightPixels);
		}
		return poRealSize;
	}
	
	@TargetApi(17)
	private static Point getRealSize17(Context ctx) {		
		Point displaySize = new Point();
		WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getRealSize(displaySize);
        return displaySize;
	}
	
	@SuppressWarnings("unused")
	@TargetApi(17)
	private static int getDensityDpi17(Context ctx) {
		Configuration cfg = ctx.getResources().getConfiguration();
		return cfg.densityDpi;
	}
	
	public static int getDensityDpi(Context ctx) {
		int iDensityDpi = 0;
		if(Build.VERSION.SDK_INT >= 17) {
			iDensityDpi = getDensityDpi17(ctx);
		} else {
			iDensityDpi = ctx.getResources().getDisplayMetrics().densityDpi;
		}
		return iDensityDpi;
	}
	
	public static int getScreenWidthPixels(Context context) {
		return getDisplayMetrics(context).widthPixels;
	}	
	
	public static DisplayMetrics getDisplayMetrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}
	
	public static float getScreenDensity(Context mContext) {
		// Returned unchanged if reading the metrics throws; otherwise dm.density replaces it.
		float screenDensity = 160;
		try {
			
			DisplayMetrics dm = getDisplayMetrics(mContext);	
			screenDensity = dm.density;
		} catch (Exception e) {
		}
		return screenDensity;
	}
	
	@SuppressWarnings("unused")
	public static int dipToPx(Context ctx, int dip) {
		int iPx = 0;

		// Adding 0.5 before the int cast rounds to nearest for positive values: 3 dip at density
		// 1.5 gives 4.5 + 0.5, truncated to 5 px.
		iPx = (int) (dip*getScreenDensity(ctx) + 0.5f);
		
		return iPx;
	}
	
	public static int dp2px(Context mContext, float val) {
		int n = 0;
		n = (int) ((val * getScreenDensity(mContext)) + 0.5f);
		return n;
	}
	
	public static int px2dp(Context c, float px) {
		// Example: 45 px at density 2.0 gives 22.5 + 0.5, truncated to 23 dp.
		return (int) (px/getScreenDensity(c)+0.5f);
	}
	
	public static boolean hasChild(ViewGroup parent, View child) {
		boolean bRet = false;
		if(parent != null && child != null) {
			// Compares by reference, not equals; a null parent or child returns false without
			// scanning.
			synchronized(parent) {
				int count = parent.getChildCount();
				for(int i = 0; i < count; i++) {
					View bufview = parent.getChildAt(i);
					if(child == bufview) {
						bRet = true;
						break;
					}
				}
			}
		}
		return bRet;
	}
	
	public static int makeMeasureSpec(int measureSpec, int size) {
		// Keeps the incoming spec's mode and replaces only its size, e.g. an AT_MOST spec of 300
		// with size 120 becomes AT_MOST 120.
		int mode = MeasureSpec.getMode(measureSpec);
		return MeasureSpec.makeMeasureSpec(size, mode);
	}
	
	/**
	 * 以第一个点为中心，获取目标点相对于起点的角度（弧度，-π~π范围）
	 * @param x1 第一个点的X坐标
	 * @param y1 第一个点的Y坐标
	 * @param x2 目标点的X坐标
	 * @param y2 目标点的Y坐标
	 * @return 返回第二个点相对于第一个点的角度
	 */
	public static double getRad(float x1, float y1, float x2, float y2){
		//目标点查相对于起点的X距离
        float x = x2-x1;
        //目标点查相对于起点的Y距离
        float y = Math.abs(y1 - y2);
        //获取目标点到起点的距离
        float z = (float) Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
        //根据余弦公式获取角度
        float cos = x/z;
        //根据反余弦公式获取起点角度值
        float rad = (float) Math.acos(cos);
        //若目标点Y坐标小于起点坐标时，角度为负方向
        return y2 < y1 ? -rad : rad;
	}
	
	public static int getIdentifier(Context context, String name, String defType){
		return context.getResources().getIdentifier(name, defType, context.getPackageName());
	}
	
	/**
	 * 通过反射从R的内部类中读取资源值
	 * @param context
	 * @param name 资源名
	 * @param input R的内部类名，如 "styleable"、"mipmap" 或 "drawable"
	 * @return 资源值，找不到时返回null
	 */
	public static Object getResourceId(Context context, String name, String input) {
		Object objValue = null;
		
		String childClassName = context.getPackageName() + ".R";
		try {
			
			// Loads the app's own R class by package name and compares each public nested class by
			// simple name with input; the first field named name yields its static value, while
			// any reflection failure or no match gives null.
			Class<?> R = Class.forName(childClassName);
			Class<?>[] childs = R.getClasses();
			
			for (Class<?> cls : childs) {
				String inputName = cls.getSimpleName();
				dbg.w("childClass=" + cls.getName());
				if (inputName.equals(input)) {
					for (Field field : cls.getFields()) {
						String resName = field.getName();
						if (resName.equals(name)) {
							dbg.w(resName);
							objValue = field.get(null);
							return objValue;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		return null;
	}
	
	public static int getStyleable(Context context, String name) {
		// The cast unboxes the result, so a null from a failed lookup throws NullPointerException
		// here, and a non-Integer value throws ClassCastException.
		return (Integer) getResourceId(context, name, "styleable");
	}

	public static int[] getStyleableArray(Context context, String name) {
		return (int[]) getResourceId(context, name, "styleable");
	}
	
	public static int measureHeight(int measureSpec){
		int mode = MeasureSpec.getMode(measureSpec);  
        int size = MeasureSpec.getSize(measureSpec);  
        //父容器不限制期望大小  
        int result = 500;  
        // UNSPECIFIED falls through to the 500 default; AT_MOST and EXACTLY both take the spec's
        // size, e.g. EXACTLY 320 returns 320.
        if(mode == MeasureSpec.AT_MOST || mode == MeasureSpec.EXACTLY){  
            //设置为父窗口给的大小  
            result = size;  
        }  
        return result;
	}
	
	public static int measureWidth(int measureSpec){
		int mode = MeasureSpec.getMode(measureSpec);  
        int size = MeasureSpec.getSize(measureSpec);  
        //父容器不限制期望大小  
        int result = 500;  
        // Same rule as measureHeight: only an UNSPECIFIED spec yields 500.
        if(mode == MeasureSpec.AT_MOST || mode == MeasureSpec.EXACTLY){  
            //设置为父窗口给的大小  
            result = size;  
        }  
        return result;
	}
};
