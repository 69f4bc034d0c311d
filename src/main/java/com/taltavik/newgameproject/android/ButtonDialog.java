/*
 * Shows a custom modal dialog with a title, a message and one button per label, laid out from the
 * app's dialog layout and font. The constructor picks one of two button layouts from the
 * platform's input-device checks. Each button's view id equals its label index, so a click maps
 * back to that index, goes to GameApp.instance.onRateAppResult, plays an animation and dismisses
 * the dialog after a short delay.
 */
package com.taltavik.newgameproject.android;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrerex.ddbwz.huawei.R;
import com.taltavik.bitmap.GameApp;

public class ButtonDialog extends Dialog implements android.view.View.OnClickListener
{
	@SuppressWarnings("unused")
	public ButtonDialog(Context context, String title, String message, String[] buttonLabels)
	{
		super(context);
		this.context = context;
		// Window features must be requested before setContentView, or Android throws an exception.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_dialog_box);
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		Window window = getWindow();
		lp.copyFrom(window.getAttributes());

		// On devices whose resource flag says not large, the dialog fills the screen width and
		// wraps its height; large devices keep the default size.
		if (!context.getResources().getBoolean(R.bool.isDeviceLarge))
		{
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
		}
		typeface = Typeface.createFromAsset(context.getAssets(), "donotdelete/dialog_font.ttf");
		titleView = (TextView) findViewById(R.id.title);
		messageView = (TextView) findViewById(R.id.message);
		titleView.setTypeface(typeface, Typeface.BOLD);
		messageView.setTypeface(typeface);
		titleView.setText(title);
		messageView.setText(message);
		buttonAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_button);
		buttons = new Button[buttonLabels.length];
		labels = buttonLabels;
		// Calls isBusy() whenever isReady() is false, which also rewrites GameManager.isPaused as
		// a side effect.
		boolean usePlayServices = GameApp.instance.platform.isReady() || GameApp.instance.platform.isBusy();
		addButtons(usePlayServices);
	}

	/**
	 * All buttons share one layout params object with 10-pixel margins and weight 0.5.
	 */
	private void addButtons(boolean usePlayServices)
	{
		LinearLayout buttonPanel = (LinearLayout) findViewById(R.id.buttonPanel);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.setMargins(10, 10, 10, 10);
		params.weight = 0.5f;
		buttons = new Button[labels.length];
		for (int i = 0; i < labels.length; i++)
		{

			if (usePlayServices == false)
			{
				buttons[i] = (Button) Button.inflate(context, R.layout.layout_button, null);

			}
			else
			{
				buttons[i] = (Button) Button.inflate(context, R.layout.layout_button2, null);
			}
			// Using the index as the view id lets onClick recover which label was pressed.
			buttons[i].setId(i);
			buttons[i].setTypeface(typeface);
			buttons[i].setText(labels[i]);
			buttons[i].setLayoutParams(params);
			buttons[i].setOnClickListener(this);
			buttonPanel.addView(buttons[i]);
		}
	}

	/**
	 * Matches the clicked view's id against each button and handles only the first match.
	 */
	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		for (int i = 0; i < buttons.length; i++)
		{
			if (id == buttons[i].getId())
			{
				v.startAnimation(buttonAnimation);
				GameApp.instance.onRateAppResult(i);
				// Dismissing 100 ms later from a background thread gives the button animation time
				// to start; an interrupted sleep just dismisses sooner.
				Thread dismissThread = new Thread(new Runnable()
				{

					public void run()
					{
						try
						{
							Thread.sleep(100);
						}
						catch (InterruptedException e)
						{
						}
						dismiss();
					}
				});
				dismissThread.start();
				break;
			}
		}
	}

	Typeface typeface;
	TextView titleView, messageView;
	Context context;
	Button[] buttons;
	Animation buttonAnimation;
	String[] labels;




}
