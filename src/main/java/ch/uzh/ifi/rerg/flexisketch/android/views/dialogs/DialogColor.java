/*
 * Lets the user pick a pen color and stroke width for sketching from fixed sets of buttons,
 * staging the choice in two fields until it is confirmed. The constructor copies the current color
 * and width from the shared sketch paint. onCreate wires the buttons and then calls setColor and
 * setStrokeWidth to mark the starting choice. Each color or width button only updates the staged
 * fields and the highlighted background. Nothing reaches PaintLibrary until OK, so Cancel or a
 * touch outside leaves the paints as they were.
 */
package ch.uzh.ifi.rerg.flexisketch.android.views.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import ch.uzh.ifi.rerg.flexisketch.R;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.utils.Logging;
import ch.uzh.ifi.rerg.flexisketch.java.models.util.PaintLibrary;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Color Dialog
 * 
 */
public class DialogColor extends Dialog {

	/**
	 * Staged color as an ARGB int; it starts as the sketch paint's color and is written back only
	 * on OK.
	 */
	private int currentColor;

	/**
	 * Staged stroke width, seeded from the sketch paint in the constructor and written back only
	 * on OK.
	 */
	private float currentSrokeWidth;

	/**
	 * The color and width buttons are kept as fields because setColor and setStrokeWidth reset all
	 * of their backgrounds on every call.
	 */
	private Button buttonColorRed;

	private Button buttonColorOrange;

	private Button buttonColorYellow;

	private Button buttonColorGreen;

	private Button buttonColorCyan;

	private Button buttonColorBlue;

	private Button buttonColorMagenta;

	private Button buttonColorBlack;

	private Button buttonStrokeWidthUltraThin;

	private Button buttonStrokeWidthThin;

	private Button buttonStrokeWidthMiddle;

	private Button buttonStrokeWidthThick;

	private static Logger log = LoggerFactory.getLogger(DialogColor.class);

	public DialogColor(Context context) {
		super(context);
		// The starting choice is a snapshot of the shared sketch paint, taken when the dialog
		// object is built rather than when it is shown.
		this.currentColor = PaintLibrary.getLibrary().getSketchPaint().getColor();
		this.currentSrokeWidth = PaintLibrary.getLibrary().getSketchPaint().getStrokeWidth();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.dialog_color_title);
		setContentView(R.layout.dialog_color);

		final Dialog d = this;
		d.setCanceledOnTouchOutside(true);

		/* Buttons */
		buttonColorRed = (Button) findViewById(R.id.dialog_color_button_red);
		buttonColorRed.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				setColor(Color.RED);
			}
		});
		buttonColorOrange = (Button) findViewById(R.id.dialog_color_button_orange);
		buttonColorOrange.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Orange has no Color constant, so it is built from RGB. setColor compares against
				// the same rgb call, so the two values must stay identical for the button to be
				// highlighted.
				setColor(Color.rgb(255, 128, 0));
			}
		});
		buttonColorYellow = (Button) findViewById(R.id.dialog_color_button_yellow);
		buttonColorYellow.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				setColor(Color.rgb(255, 255, 0));
			}
		});
		buttonColorGreen = (Button) findViewById(R.id.dialog_color_button_green);
		buttonColorGreen.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				setColor(Color.GREEN);
			}
		});
		buttonColorCyan = (Button) findViewById(R.id.dialog_color_button_cyan);
		buttonColorCyan.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				setColor(Color.CYAN);
			}
		});
		buttonColorBlue = (Button) findViewById(R.id.dialog_color_button_blue);
		buttonColorBlue.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				setColor(Color.BLUE);
			}
		});
		buttonColorMagenta = (Button) findViewById(R.id.dialog_color_button_magenta);
		buttonColorMagenta.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				setColor(Color.MAGENTA);
			}
		});
		buttonColorBlack = (Button) findViewById(R.id.dialog_color_button_black);
		buttonColorBlack.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				setColor(Color.BLACK);
			}
		});

		buttonStrokeWidthUltraThin = (Button) findViewById(R.id.dialog_color_button_stroke_ultra_thin);
		buttonStrokeWidthUltraThin.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The widths 1, 3, 5 and 8 must match the values that setStrokeWidth tests, or the
				// chosen button is not highlighted.
				setStrokeWidth(1);
			}
		});
		buttonStrokeWidthThin = (Button) findViewById(R.id.dialog_color_button_stroke_thin);
		buttonStrokeWidthThin.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				setStrokeWidth(3);
			}
		});
		buttonStrokeWidthMiddle = (Button) findViewById(R.id.dialog_color_button_stroke_middle);
		buttonStrokeWidthMiddle.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				setStrokeWidth(5);
			}
		});
		buttonStrokeWidthThick = (Button) findViewById(R.id.dialog_color_button_stroke_thick);
		buttonStrokeWidthThick.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				setStrokeWidth(8);
			}
		});
		
		/* Control Buttons */
		Button buttonOk = (Button) findViewById(R.id.dialog_color_button_ok);
		buttonOk.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				log.debug(Logging.NEUTRAL, "Color Dialog, OK pushed");
				
				// Set color permanently
				PaintLibrary.getLibrary().getSketchPaint().setColor(currentColor);
				// The text element paint takes the color too, but not the stroke width, which goes
				// to the sketch paint alone.
				PaintLibrary.getLibrary().getTextElementPaint().setColor(currentColor);
				PaintLibrary.getLibrary().getSketchPaint().setStrokeWidth(currentSrokeWidth);
				
				// Close Dialog
				d.dismiss();
			}
		});

		Button buttonCancel = (Button) findViewById(R.id.dialog_color_button_cancel);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				log.debug(Logging.NEUTRAL, "Color Dialog canceled");
				// Cancel only closes the dialog; the staged fields are dropped, since no paint has
				// been written yet.
				d.dismiss();
			}
		});
		
		// These calls must come after every button is looked up, because both methods set
		// backgrounds on the button fields. They highlight the buttons matching the paint's
		// starting values.
		setColor(currentColor);
		setStrokeWidth(currentSrokeWidth);
	}

	/**
	 * Resets all eight color buttons to their plain backgrounds, then marks the one whose color
	 * equals the argument exactly. A color outside the eight, for example Color.GRAY read from the
	 * paint, leaves no button marked but is still staged, so OK writes it back unchanged.
	 */
	private void setColor(int color) {
		buttonColorRed.setBackgroundResource(R.drawable.color_red);
		buttonColorOrange.setBackgroundResource(R.drawable.color_orange);
		buttonColorYellow.setBackgroundResource(R.drawable.color_yellow);
		buttonColorGreen.setBackgroundResource(R.drawable.color_green);
		buttonColorCyan.setBackgroundResource(R.drawable.color_cyan);
		buttonColorBlue.setBackgroundResource(R.drawable.color_blue);
		buttonColorMagenta.setBackgroundResource(R.drawable.color_magenta);
		buttonColorBlack.setBackgroundResource(R.drawable.color_black);

		if (color == Color.RED) {
			buttonColorRed.setBackgroundResource(R.drawable.color_red_selected);
			log.debug(Logging.NEUTRAL, "Current color set to RED");
		} else if (color == Color.rgb(255, 128, 0)) {
			buttonColorOrange.setBackgroundResource(R.drawable.color_orange_selected);
			log.debug(Logging.NEUTRAL, "Current color set to ORANGE");
		} else if (color == Color.rgb(255, 255, 0)) {
			buttonColorYellow.setBackgroundResource(R.drawable.color_yellow_selected);
			log.debug(Logging.NEUTRAL, "Current color set to YELLOW");
		} else if (color == Color.GREEN) {
			buttonColorGreen.setBackgroundResource(R.drawable.color_green_selected);
			log.debug(Logging.NEUTRAL, "Current color set to GREEN");
		} else if (color == Color.CYAN) {
			buttonColorCyan.setBackgroundResource(R.drawable.color_cyan_selected);
			log.debug(Logging.NEUTRAL, "Current color set to CYAN");
		} else if (color == Color.BLUE) {
			buttonColorBlue.setBackgroundResource(R.drawable.color_blue_selected);
			log.debug(Logging.NEUTRAL, "Current color set to BLUE");
		} else if (color == Color.MAGENTA) {
			buttonColorMagenta.setBackgroundResource(R.drawable.color_magenta_selected);
			log.debug(Logging.NEUTRAL, "Current color set to MAGENTA");
		} else if (color == Color.BLACK) {
			buttonColorBlack.setBackgroundResource(R.drawable.color_black_selected);
			log.debug(Logging.NEUTRAL, "Current color set to BLACK");
		}
		
		currentColor = color;
	}
	
	/**
	 * Follows the same pattern for width, using exact float equality against 1, 3, 5 and 8. A
	 * starting width such as 2.5 marks no button but stays staged and is written back on OK.
	 */
	private void setStrokeWidth(float width) {
		buttonStrokeWidthUltraThin.setBackgroundResource(R.drawable.color_stroke_ultra_thin);
		buttonStrokeWidthThin.setBackgroundResource(R.drawable.color_stroke_thin);
		buttonStrokeWidthMiddle.setBackgroundResource(R.drawable.color_stroke_middle);
		buttonStrokeWidthThick.setBackgroundResource(R.drawable.color_stroke_thick);

		if (width == 1f) {
			buttonStrokeWidthUltraThin.setBackgroundResource(R.drawable.color_stroke_ultra_thin_selected);
		} else if (width == 3f) {
			buttonStrokeWidthThin.setBackgroundResource(R.drawable.color_stroke_thin_selected);
		} else if (width == 5f) {
			buttonStrokeWidthMiddle.setBackgroundResource(R.drawable.color_stroke_middle_selected);
		} else if (width == 8f) {
			buttonStrokeWidthThick.setBackgroundResource(R.drawable.color_stroke_thick_selected);
		}
		
		currentSrokeWidth = width;
		
		log.debug(Logging.NEUTRAL, "Current stroke width set to {}", width);
	}
	
}
