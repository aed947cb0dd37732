/*
 * Stand-in for the ColorPickerView library's ColorPickerPreference, written for this project: only the
 * members the project calls. A dialog with a preview and one SeekBar per channel (alpha, red, green,
 * blue) sets an int colour, which is persisted; the row shows the colour in its widget frame.
 */
package afzkl.development.colorpickerview.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * Unlike the library's preference, whose dialog shows a ColorPickerView with a hue bar and a
 * saturation-value panel beside old and new colour panels, this stub gives each channel its own
 * SeekBar, and the alpha bar is always there, where the library shows its alpha slider only when
 * asked to.
 */
public class ColorPickerPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {

	private static final int[] SHIFTS = { 24, 16, 8, 0 };

	private int color = Color.BLACK;
	private View preview;
	private SeekBar[] channels;

	public ColorPickerPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ColorPickerPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getInteger(index, Color.BLACK);
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		setColor(restorePersistedValue ? getPersistedInt(color) : (Integer) defaultValue);
	}

	private void setColor(int color) {
		this.color = color;
		persistInt(color);
		notifyChanged();
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		ViewGroup frame = (ViewGroup) view.findViewById(android.R.id.widget_frame);
		if (frame != null) {
			int size = (int) (32 * getContext().getResources().getDisplayMetrics().density);
			View swatch = new View(getContext());
			swatch.setBackgroundColor(color);
			frame.removeAllViews();
			frame.addView(swatch, new LinearLayout.LayoutParams(size, size));
			frame.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected View onCreateDialogView() {
		int pad = (int) (16 * getContext().getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(pad, pad, pad, pad);
		preview = new View(getContext());
		layout.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 3 * pad));
		channels = new SeekBar[SHIFTS.length];
		for (int i = 0; i < SHIFTS.length; i++) {
			channels[i] = new SeekBar(getContext());
			channels[i].setMax(255);
			channels[i].setProgress((color >>> SHIFTS[i]) & 0xFF);
			channels[i].setOnSeekBarChangeListener(this);
			layout.addView(channels[i], new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		preview.setBackgroundColor(color);
		return layout;
	}

	/** The colour the four SeekBars set: alpha, red, green and blue from 0 to 255. */
	private int pickedColor() {
		int picked = 0;
		for (int i = 0; i < SHIFTS.length; i++) {
			picked |= channels[i].getProgress() << SHIFTS[i];
		}
		return picked;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		preview.setBackgroundColor(pickedColor());
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		int picked = pickedColor();
		if (positiveResult && callChangeListener(picked)) {
			setColor(picked);
		}
	}
}
