/*
 * A centred, undimmed loading dialog that cannot be dismissed by the user; it inflates its own
 * layout and lets callers replace the message through setLoadText.
 */
package com.cylelix.elecbee.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.cylelix.elecbee.R;

public class LoadingDialog extends Dialog   
{    
	      
	    private WindowManager.LayoutParams lp;   
	    private LayoutInflater inflater;   
	    private Context mContext;
	    private TextView loadtext;
     
	    public LoadingDialog(Context context)   
	    {   
	        super(context, R.style.Dialog);   
	        mContext = context;   
	        inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);   
	        View layOut = inflater.inflate(R.layout.loadingdialog, null);  
            
	        loadtext=(TextView) layOut.findViewById(R.id.loading_text);
	        setContentView(layOut);     
	        lp = getWindow().getAttributes();   
	        lp.gravity = Gravity.CENTER;    
	        // Zero dim leaves the screen behind unchanged, and alpha 1 keeps the dialog fully
	        // opaque.
	        lp.dimAmount = 0f; 
	        lp.alpha = 1f;

	        getWindow().setAttributes(lp);   
	          
	        // Neither outside taps nor the back key close it, so the caller must dismiss it.
	        setCanceledOnTouchOutside(false);
	        setCancelable(false);
	        
	    }
	    public void setLoadText(String loadtLoading) {
	    	
	    	loadtext.setText(loadtLoading);
	    	
	    }
}
