/*
 * Shows a dialog in the mypagedialog style whose single image plays the rotate animation as soon
 * as the dialog is created.
 */
package ac.bufslink.paradise;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

public class MyPageDialog extends Dialog{

	 	/**
	 	 * Kept for loading the animation in onCreate.
	 	 */
	 	private Context context;
	   
	 	private ImageView myImageView;
	    private Animation operatingAnim;
	     
	    //생성자
	    public MyPageDialog(Context context){
	        super(context, R.style.mypagedialog);
	        this.context = context;
	    }
	 
	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.mypagedialog);
	         
	        myImageView = (ImageView)findViewById(R.id.imageView1);
	        operatingAnim = AnimationUtils.loadAnimation(context, R.anim.rotate);
	        // A linear interpolator gives the rotation a constant speed instead of easing in and
	        // out each cycle.
	        LinearInterpolator lin = new LinearInterpolator();
	        operatingAnim.setInterpolator(lin);
	         
	        if (operatingAnim != null) {
	            myImageView.startAnimation(operatingAnim);
	        }
	    }

}
