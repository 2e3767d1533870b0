/*
 * Shows up to three type guesses for a recognised sketch element as buttons under a label and lets
 * the user pick one. When the observed type library changes, onChange reads its current proposal,
 * fills and wires the buttons, shows them and schedules a FadeOutEffect that hides everything
 * after 8000 ms if the same proposal is still shown. A click calls choose on the picked entry,
 * asks the controller to change the element's type through setType, and hides the controls.
 * currentProposal is the state shared by onChange, the click listeners, FadeOutEffect and setType.
 */
package ch.uzh.ifi.rerg.flexisketch.android.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.uzh.ifi.rerg.flexisketch.R;
import ch.uzh.ifi.rerg.flexisketch.java.controllers.Controller;
import ch.uzh.ifi.rerg.flexisketch.java.models.types.TypeLibrary;
import ch.uzh.ifi.rerg.flexisketch.java.models.types.TypeProposals;
import ch.uzh.ifi.rerg.flexisketch.java.util.observables.IOnChangeListener;

/**
 * Type proposal dialog that opens after the recognition of an element.
 * 
 */
public class ViewTypeProposal extends LinearLayout implements IOnChangeListener<TypeLibrary> {

	/**
	 * Outer-instance reference used by setAllControlsInvisible to look up the child views.
	 */
	private final ViewTypeProposal view = this;
	private Controller controller;
	/**
	 * The proposal now on screen; FadeOutEffect compares against it by identity, and setType sends
	 * it to the controller.
	 */
	private TypeProposals currentProposal = null;
	// Hide after 8 seconds of inactivity
	private Handler handler = new Handler();

	public ViewTypeProposal(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setController(Controller controller) {
		this.controller = controller;
	}

	@Override
	public void onChange(TypeLibrary model) {

		if (controller == null)
			return;

		// Queues a hide tied to the proposal shown before this change; if that proposal is still
		// current when it runs, all controls are hidden.
		fadeOut(handler, 0);

		// Only a new, non-null proposal rebuilds the buttons; the same proposal object arriving
		// again leaves the view as it is.
		if (model.getCurrentProposal() != null && currentProposal != model.getCurrentProposal()) {

			final TextView text = (TextView) findViewById(R.id.main_view_type_proposal_text);
			final Button first = (Button) findViewById(R.id.main_view_type_proposal_text_first);
			final Button second = (Button) findViewById(R.id.main_view_type_proposal_text_second);
			final Button third = (Button) findViewById(R.id.main_view_type_proposal_text_third);
			currentProposal = model.getCurrentProposal();

			first.setText("");

			second.setText("");

			third.setText("");

			// Groups the four views so setVisibility can switch them in one call.
			final Objects objects = new Objects(text, first, second, third);

			// Fill and setup three options
			if (currentProposal.getTypeProposals().size() == 1) {

				first.setText(currentProposal.getTypeProposals().get(0).getType() + "?");

				first.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// The size check repeats the one made when the listener was set, because
						// the proposal may have changed before the click.
						if (currentProposal != null && currentProposal.getTypeProposals().size() == 1) {
							v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
							currentProposal.getTypeProposals().get(0).choose();
							setType(first);
						}

						text.setVisibility(View.INVISIBLE);
						first.setVisibility(View.INVISIBLE);

					}
				});

				// For one guess, only the label and the first button are shown.
				setVisibility(objects, View.VISIBLE, View.VISIBLE, View.INVISIBLE, View.INVISIBLE);

				// Every branch that shows buttons schedules its own hide, 8000 ms later, bound to
				// this proposal.
				fadeOut(handler, 8000);

			} else if (currentProposal.getTypeProposals().size() == 2) {

				first.setText(currentProposal.getTypeProposals().get(0).getType() + "?");
				second.setText(currentProposal.getTypeProposals().get(1).getType() + "?");

				first.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						if (currentProposal != null && currentProposal.getTypeProposals().size() == 2) {
							v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
							currentProposal.getTypeProposals().get(0).choose();
							setType(first);
						}

						text.setVisibility(View.INVISIBLE);
						first.setVisibility(View.INVISIBLE);
						second.setVisibility(View.INVISIBLE);
					}
				});
				second.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Unlike the first button's listener, a null proposal here leaves the
						// controls visible.
						if (currentProposal != null) {

							if (currentProposal.getTypeProposals().size() == 2) {
								v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
								currentProposal.getTypeProposals().get(1).choose();
								setType(second);
							}
							text.setVisibility(View.INVISIBLE);
							first.setVisibility(View.INVISIBLE);
							second.setVisibility(View.INVISIBLE);
							
						}
					}
				});

				setVisibility(objects, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.INVISIBLE);
				fadeOut(handler, 8000);

			} else if (currentProposal.getTypeProposals().size() >= 3) {

				first.setText(currentProposal.getTypeProposals().get(0).getType() + "?");
				second.setText(currentProposal.getTypeProposals().get(1).getType() + "?");
				third.setText(currentProposal.getTypeProposals().get(2).getType() + "?");

				first.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						if (currentProposal != null && currentProposal.getTypeProposals().size() >= 3) {
							v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
							currentProposal.getTypeProposals().get(0).choose();
							setType(first);
						}
						setVisibility(objects, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE);
					}
				});
				second.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						if (currentProposal != null && currentProposal.getTypeProposals().size() >= 3) {
							v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
							currentProposal.getTypeProposals().get(1).choose();
							setType(second);
						}
						setVisibility(objects, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE);
					}
				});
				third.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						if (currentProposal != null && currentProposal.getTypeProposals().size() >= 3) {
							v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
							currentProposal.getTypeProposals().get(2).choose();
							setType(third);
						}
						setVisibility(objects, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE);
					}
				});

				// With three or more guesses only the first three are offered; e.g. five guesses
				// show entries 0 to 2 and drop the rest.
				setVisibility(objects, View.VISIBLE, View.VISIBLE,View.VISIBLE,  View.VISIBLE);
				fadeOut(handler, 8000);

			} else {

				// An empty proposal list clears the shown proposal and hides everything, so an
				// empty proposal never stays current.
				currentProposal = null;
				setVisibility(objects, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE);

			}

		}

	}

	private class Objects {

		TextView text;
		Button first;
		Button second;
		Button third;

		public Objects(TextView text, Button first, Button second, Button third) {
			this.text = text;
			this.first = first;
			this.second = second;
			this.third = third;
		}

	}

	private void setVisibility(Objects o, int visText, int vis1, int vis2, int vis3) {

		o.text.setVisibility(visText);
		o.first.setVisibility(vis1);
		o.second.setVisibility(vis2);
		o.third.setVisibility(vis3);

	}

	/**
	 * Delayed hide that captures the proposal at scheduling time; a newer proposal makes an old
	 * timer do nothing.
	 */
	private class FadeOutEffect implements Runnable {

		TypeProposals proposals;

		public FadeOutEffect(TypeProposals proposals) {

			this.proposals = proposals;

		}

		@Override
		public void run() {
			// Hide all elements if the proposal is still the one shown
			if (proposals == currentProposal) {
				setAllControlsInvisible();
			}
		}
	}

	/**
	 * The proposal is captured when the task is posted, not when it runs.
	 */
	private void fadeOut(Handler handler, int timeout) {

		handler.postDelayed(new FadeOutEffect(currentProposal), timeout);

	}

	private void setAllControlsInvisible() {
		((TextView) view.findViewById(R.id.main_view_type_proposal_text)).setVisibility(View.INVISIBLE);
		((Button) view.findViewById(R.id.main_view_type_proposal_text_first)).setVisibility(View.INVISIBLE);
		((Button) view.findViewById(R.id.main_view_type_proposal_text_second)).setVisibility(View.INVISIBLE);
		((Button) view.findViewById(R.id.main_view_type_proposal_text_third)).setVisibility(View.INVISIBLE);
	}
	
	private void setType(Button button) {
		
        // Only a visible button changes the type, so a click that arrives after the controls were
        // hidden has no effect on the element.
        if (button.getVisibility() == View.VISIBLE) {
            controller.changeSymbolTypeAfterSketchRecognition(currentProposal);
        }
		
	}
}
