/*
 * Builds the FAQ screen in code. For each of four questions it adds a clickable title, a thin
 * separator and a collapsed container holding the answer, so the container's children come in
 * groups of three. Tapping a title finds the answer container two slots later. It then either
 * shrinks that container to 0 through HeightAnimatorUpdateListener or hands it to
 * ExpandPreDrawListener to grow to its natural height. Back also opens the running-services screen
 * through AppTools.
 */
package com.zenrotor.fancyswitcher.views;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrotor.fancyswitcher.R;
import com.zenrotor.fancyswitcher.tools.AppTools;

public class FAQActivity extends Activity implements View.OnClickListener {

	/**
	 * Holds question, separator and answer container for each entry, in that order; onClick and
	 * the animation listeners depend on this order.
	 */
	LinearLayout	container;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		setContentView(R.layout.faq);

		container = (LinearLayout) findViewById(R.id.faq_container);

		// dp values converted to pixels: 10 on the sides, 5 as padding and 30 below each answer.
		final int sideMargin = AppTools.dpToPx(this, 10), padding = AppTools.dpToPx(this, 5), bottomMargin = AppTools.dpToPx(this, 30);

		final Typeface font = Typeface.create("sans-serif-light", Typeface.NORMAL);
		// Questions and answers are paired by index; both arrays must hold at least the loop's
		// four entries.
		final int[] questions = { R.string.faq_q_notif, R.string.faq_q_nothumb, R.string.faq_q_not_killed, R.string.faq_q_stockage };
		final int[] answers = { R.string.faq_a_notif, R.string.faq_a_nothumb, R.string.faq_a_not_killed, R.string.faq_a_stockage };

		final Resources res = getResources();
		final String name = res.getString(R.string.app_name);

		for (int i = 0; i < 4; i++) {

			final TextView question = new TextView(this);
			question.setTypeface(font);
			question.setTextColor(res.getColor(R.color.holo_light_blue));
			question.setTextSize(20);
			// Question strings take the app name as one format argument, and the answer strings
			// below take it twice.
			question.setText(res.getString(questions[i], name));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			params.leftMargin = sideMargin;
			params.rightMargin = sideMargin;
			question.setPadding(padding, padding, padding, padding);
			question.setLayoutParams(params);
			question.setOnClickListener(this);
			question.setBackgroundResource(R.drawable.question_selector);

			container.addView(question);

			final View separator = new View(this);
			final LinearLayout.LayoutParams paramsView = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 2);

			paramsView.leftMargin = sideMargin;
			paramsView.rightMargin = sideMargin;
			paramsView.bottomMargin = padding;
			separator.setLayoutParams(paramsView);
			separator.setBackgroundColor(res.getColor(R.color.holo_blue));
			container.addView(separator);

			final TextView answer = new TextView(this);
			answer.setTypeface(font);
			answer.setTextColor(Color.WHITE);
			answer.setTextSize(18);
			answer.setText(res.getString(answers[i], name, name));

			final LinearLayout subContainer = new LinearLayout(this);
			params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			// Height 0 overrides the MATCH_PARENT given above, so each answer stays hidden until
			// its question is tapped.
			params.height = 0;
			subContainer.setLayoutParams(params);
			subContainer.setPadding(sideMargin + padding, 0, sideMargin + padding, bottomMargin);
			subContainer.setOrientation(LinearLayout.VERTICAL);
			subContainer.setGravity(Gravity.RIGHT);
			subContainer.addView(answer);

			// Only the first entry gets a button, which opens this app's system details page.
			if (i == 0) {
				final Button btn = new Button(this);
				final LinearLayout.LayoutParams paramsBtn = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				paramsBtn.topMargin = AppTools.dpToPx(this, 5);
				btn.setLayoutParams(paramsBtn);
				btn.setText(R.string.faq_btn_goto);
				btn.setGravity(Gravity.CENTER);
				btn.setOnClickListener(new OpenAppDetailsOnClickListener(this));
				subContainer.addView(btn);
			}

			container.addView(subContainer);

		}
		// super.onCreate is called only after every view has been built.
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		AppTools.openRunningServices(this);
	}

	@Override
	public void onClick(final View v) {
		// Only the question titles get this listener, and each of them is a TextView.
		if (v instanceof TextView) {
			for (int i = 0; i < container.getChildCount(); i++) {
				final View question = container.getChildAt(i);
				if (question != null && question == v) {
					// The answer container sits two children after its question, past the
					// separator; for example, the second question at index 3 has its answer at 5.
					final View answer = container.getChildAt(i + 2);
					// A positive height means open, so it collapses to 0 over 500 ms; a tap during
					// an expand also collapses, since the height is already above 0.
					if (answer.getHeight() > 0) {
						final ValueAnimator anim = ValueAnimator.ofInt(answer.getHeight(), 0);
						anim.setDuration(500L);
						anim.setInterpolator(new DecelerateInterpolator());
						anim.addUpdateListener(new HeightAnimatorUpdateListener(this, answer));
						anim.start();
					} else {
						// Setting WRAP_CONTENT below triggers a layout pass, and the pre-draw
						// listener reads the measured height before that frame is drawn.
						final ViewTreeObserver vto = answer.getViewTreeObserver();
						vto.addOnPreDrawListener(new ExpandPreDrawListener(this, answer, vto));
						// Alpha 0 hides the full-size answer during the frame in which it is
						// measured.
						answer.setAlpha(0);
						answer.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					}
				}
			}
		}
	}

}
