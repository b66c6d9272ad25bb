/*
 * Keeps a static list of the activities that are alive: each subclass instance removes its title
 * bar and adds itself on creation, and drops itself on destruction.
 */
package hsl.p2pipcam.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends Activity{
	public static List<Activity> activities = new ArrayList<Activity>();
	
	/* 
	 * 将进入的Activity放入这个容器  enters into the container
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before any setContentView, which subclasses call after
        // this super.onCreate.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activities.add(this);
    }
	
	/*
	 * 结束的Activity移出容器。
	 */
	@Override
    protected void onDestroy() {
        super.onDestroy();
        activities.remove(this);
    }

}
