package ch.uzh.ifi.rerg.flexisketch.views;

import ch.uzh.ifi.rerg.flexisketch.settings.Settings;
import ch.uzh.ifi.rerg.flexisketch.settings.Settings.AnchorType;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.KeyStroke;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;

/**
 * Modal dialog that reads its start values from Settings.init() and writes them back only when
 * Apply is pressed; Cancel, Escape and the window close button leave the settings unchanged.
 */
public class SettingsView extends JDialog {
	
	/**
	 * Default width of the Settings view window
	 */
	private static final int SETTING_WIDTH = 480;
	
	/**
	 * Default height of the Settings view window
	 */
	private static final int SETTING_HEIGHT = 540;
	
	/**
	 * Maximal expiration time in milliseconds
	 */
	private static final int MAX_EXP_TIME = 4000;
	
	/**
	 * Minimal expiration time in milliseconds
	 */
	private static final int MIN_EXP_TIME = 0;
	
	/**
	 * Standard vertical space
	 */
	private static final int VERTICAL_SPACE = 15;
	
	/**
	 * Expiration time slider minor tick space
	 */
	private static final int EXP_MINOR_TICK = 100;
	
	/**
	 * Expiration time slider major tick space
	 */
	private static final int EXP_MAJOR_TICK = MAX_EXP_TIME / 8;
	
	/**
	 * Height of the expiration block
	 */
	private static final int EXP_BLOCK_HEIGHT = 70;
	
	/**
	 * Height of the bend line settings block
	 */
	private static final int CHECK_BLOCK_HEIGHT = 40;
	
	/**
	 * Height of the anchor type settings block
	 */
	private static final int ANCHORS_BLOCK_HEIGHT = 80;
	
	/**
	 * Spinner dimension
	 */
	private static final Dimension SPINNER_DIMENSION = new Dimension(50, 25);

	/**
	 * Settings for the current session
	 */
	private Settings settings; 
	
	/**
	 * Check box for bend lines settings
	 */
	private JCheckBox boxBendLinking;
	
	/**
	 * Check box for show type name settings
	 */
	private JCheckBox boxTypeName;
	
	/**
	 * Slider for expiration time settings
	 */
	private JSlider expSlider;
	
	/**
	 * Spinner for font size setting
	 */
	private JSpinner spnFontSize;
	
	/**
	 * Builds every block from top to bottom in the order added, then packs and centres the dialog.
	 */
	@SuppressWarnings("serial")
	public SettingsView() {
		// Set the title of the view.
		this.setTitle("Settings");
		
		// Initialize the settings of the view.
		this.settings = Settings.init();
				
		// Set up the view.
		this.setPreferredSize(
			new Dimension(
				SETTING_WIDTH,
				SETTING_HEIGHT
			)
		);
		this.setLayout(new BoxLayout(this.getContentPane(), BoxLayout.Y_AXIS));
		this.setResizable(false);
		// APPLICATION_MODAL blocks input to all other windows of the application until the dialog
		// is hidden or disposed.
		this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		this.setAlwaysOnTop(true);
		// Closing from the title bar only hides the dialog and stores nothing; the buttons dispose
		// it instead.
		this.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);

		// Set up the expiration time block.
		Box boxExpTime = Box.createVerticalBox();
		// JComponent clamps alignment to the range 0 to 1, so 2.0 acts as 1.0; every block uses
		// the same value so BoxLayout lines them up the same way.
		boxExpTime.setAlignmentX(2.0F);
		boxExpTime.setPreferredSize(new Dimension(SETTING_WIDTH, EXP_BLOCK_HEIGHT));
		boxExpTime.setMinimumSize(new Dimension(SETTING_WIDTH, EXP_BLOCK_HEIGHT));
		// The width is fixed at the dialog width; the height may stretch up to twice the preferred
		// height if the dialog has spare vertical room.
		boxExpTime.setMaximumSize(new Dimension(SETTING_WIDTH, EXP_BLOCK_HEIGHT * 2));
		boxExpTime.setBorder(BorderFactory.createTitledBorder("Expiration time"));
			
			// Set up the expiration time slider.
			expSlider = new JSlider(MIN_EXP_TIME, MAX_EXP_TIME);
			expSlider.setPaintTicks(true);
			expSlider.setMinorTickSpacing(EXP_MINOR_TICK);
			// Major ticks every 4000 / 8 = 500 ms give labels 0, 500, ..., 4000; minor ticks every
			// 100 ms give 40 steps.
			expSlider.setMajorTickSpacing(EXP_MAJOR_TICK);
			expSlider.setPaintLabels(true);
			// The range is set first, so a stored value outside 0 to 4000 is clamped by the slider
			// model.
			expSlider.setValue(settings.getExpTime());
			
			// Add the components to the panel.
			boxExpTime.add(Box.createRigidArea(new Dimension(0, VERTICAL_SPACE)));
			boxExpTime.add(expSlider);
			
			// Add the label.
			JLabel lblExpTime = new JLabel(
				"Time between sketching and creating a new element (in milliseconds)"
			);
			lblExpTime.setFont(StdView.STD_FONT);

			// Add the components to the panel.
			boxExpTime.add(Box.createRigidArea(new Dimension(0, VERTICAL_SPACE)));
			boxExpTime.add(lblExpTime);
			
		// Add the panel to the content pane.
		this.add(boxExpTime);	
		
		// Set up the settings for bend lines.
		Box bendLinking = Box.createVerticalBox();
		bendLinking.setAlignmentX(2.0F);
		bendLinking.setPreferredSize(new Dimension(SETTING_WIDTH, CHECK_BLOCK_HEIGHT));
		bendLinking.setMinimumSize(new Dimension(SETTING_WIDTH, CHECK_BLOCK_HEIGHT));
		bendLinking.setMaximumSize(new Dimension(SETTING_WIDTH, CHECK_BLOCK_HEIGHT * 2));
		bendLinking.setBorder(BorderFactory.createTitledBorder("Linking: bend lines"));
			
			// Set up the checkbox for bend lines.
			this.boxBendLinking = new JCheckBox("  Allow lines to be bent (automatically and by the user)");
			this.boxBendLinking.setSelected(this.settings.isBendLinking());
			this.boxBendLinking.setFont(StdView.STD_FONT);
			
			// Add the checkbox to the panel.
			bendLinking.add(Box.createRigidArea(new Dimension(0, VERTICAL_SPACE)));
			bendLinking.add(this.boxBendLinking);
			
		// Add the panel to the content pane.
		this.add(bendLinking);	
		
		// Set up the settings for type names.
		Box typeName = Box.createVerticalBox();
		typeName.setAlignmentX(2.0F);
		typeName.setPreferredSize(new Dimension(SETTING_WIDTH, CHECK_BLOCK_HEIGHT));
		typeName.setMinimumSize(new Dimension(SETTING_WIDTH, CHECK_BLOCK_HEIGHT));
		typeName.setMaximumSize(new Dimension(SETTING_WIDTH, CHECK_BLOCK_HEIGHT * 2));
		typeName.setBorder(BorderFactory.createTitledBorder("Show type names"));
			
			// Set up the checkbox for type names.
			this.boxTypeName = new JCheckBox("  If available, show types name under each symbol");
			this.boxTypeName.setSelected(this.settings.isTypeNameVisible());
			this.boxTypeName.setFont(StdView.STD_FONT);
			
			// Add the checkbox to the panel.
			typeName.add(Box.createRigidArea(new Dimension(0, VERTICAL_SPACE)));
			typeName.add(this.boxTypeName);
		
		// Add the panel to the content pane.
		this.add(typeName);	
		
		// Set up the font size in the view block.
		Box boxFontSize = Box.createHorizontalBox();
		boxFontSize.setAlignmentX(2.0F);
		boxFontSize.setPreferredSize(new Dimension(SETTING_WIDTH, CHECK_BLOCK_HEIGHT));
		boxFontSize.setMinimumSize(new Dimension(SETTING_WIDTH, CHECK_BLOCK_HEIGHT));
		boxFontSize.setMaximumSize(new Dimension(SETTING_WIDTH, CHECK_BLOCK_HEIGHT * 2));
		boxFontSize.setBorder(BorderFactory.createTitledBorder("Screen font size"));
			
			// Set up the spinner for the size selection.
			SpinnerModel spinnerModel = new SpinnerNumberModel(settings.getScreenFont().getSize(), Settings.MIN_SCREEN_FONT_SIZE, Settings.MAX_SCREEN_FONT_SIZE, Settings.SCREEN_FONT_SIZE_STEP);
			this.spnFontSize = new JSpinner(spinnerModel);
			// NumberEditor shows and parses the Integer values of the model.
			this.spnFontSize.setEditor(new JSpinner.NumberEditor(spnFontSize));
			// Caps the spinner size so the horizontal box does not widen it; the glue added last
			// takes up the remaining width.
			this.spnFontSize.setMaximumSize(SPINNER_DIMENSION);
			
			// Add the spinner to the panel.
			boxFontSize.add(this.spnFontSize);
			
			// Set up the label.
			JLabel lblFontSize = new JLabel("   Font size for text representation");
			lblFontSize.setFont(StdView.STD_FONT);
			
			// Add the label to the panel.
			boxFontSize.add(lblFontSize);
			boxFontSize.add(Box.createHorizontalGlue());			
		
		// Add the panel to the content pane.
		this.add(boxFontSize);	
		
		// Set up the settings for anchor types.
		Box anchorType = Box.createVerticalBox();
		anchorType.setAlignmentX(2.0F);
		anchorType.setPreferredSize(new Dimension(SETTING_WIDTH, ANCHORS_BLOCK_HEIGHT));
		anchorType.setMinimumSize(new Dimension(SETTING_WIDTH, ANCHORS_BLOCK_HEIGHT));
		anchorType.setMaximumSize(new Dimension(SETTING_WIDTH, ANCHORS_BLOCK_HEIGHT * 2));
		anchorType.setBorder(BorderFactory.createTitledBorder("Linking: Anchor Type"));
			
			// Set up the list of anchor types.
			final JRadioButton rbAnchorTypeSmooth = new JRadioButton("Smooth"); 
			final JRadioButton rbAnchorType4Points = new JRadioButton("Four points on sides"); 
			final JRadioButton rbAnchorType8Points = new JRadioButton("Eight points"); 
			ButtonGroup g = new ButtonGroup();
			g.add(rbAnchorTypeSmooth);
			g.add(rbAnchorType4Points);
			g.add(rbAnchorType8Points);
			// If the stored anchor type matches none of the three, no button starts selected and
			// Apply falls through to SMOOTH.
			if (this.settings.getAnchorType() == AnchorType.SMOOTH) {
				rbAnchorTypeSmooth.setSelected(true);
			} else if (this.settings.getAnchorType() == AnchorType.FOUR_POINTS) {
				rbAnchorType4Points.setSelected(true);
			} else if (this.settings.getAnchorType() == AnchorType.EIGHT_POINTS) {
				rbAnchorType8Points.setSelected(true);
			}
		
			// Add the components to the panel.
			anchorType.add(Box.createRigidArea(new Dimension(0, VERTICAL_SPACE)));
			anchorType.add(rbAnchorTypeSmooth);
			anchorType.add(rbAnchorType4Points);
			anchorType.add(rbAnchorType8Points);
			anchorType.add(Box.createRigidArea(new Dimension(0, VERTICAL_SPACE)));
			
			// Set up the label.
			JLabel lblAnchorType = new JLabel(" Select how links attach to symbols");
			lblAnchorType.setFont(StdView.STD_FONT);
			
			// Add the label to the panel.
			anchorType.add(lblAnchorType);
		
		// Add the panel to the content pane.
		this.add(anchorType);	
		
		// Set up the buttons.
		Box boxButtons = Box.createHorizontalBox();
		boxButtons.setAlignmentX(2.0F);
			
			// Set up the "apply" button.
			final JButton btnApply = new JButton("Apply");
			// WHEN_IN_FOCUSED_WINDOW makes Enter trigger Apply wherever the focus is in this
			// dialog, including the spinner and checkboxes.
			btnApply.getInputMap(JButton.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "enter");
			btnApply.getActionMap().put("enter", new AbstractAction() {
			// Handler for ENTER key.
				public void actionPerformed(ActionEvent e) {
					// doClick runs the same action listeners as a mouse click, so Enter and the
					// button share one code path.
					btnApply.doClick();
				}
			});
			btnApply.addActionListener(new ActionListener() {
			// Handler for apply button click.
				public void actionPerformed(ActionEvent ae) {
					// Store the selection values into the settings object.
					settings.setShowTypeNames(boxTypeName.isSelected());
					settings.setBendLinking(boxBendLinking.isSelected());
					settings.setExpTime(expSlider.getValue());
					// The cast holds because the number model was built from int arguments and so
					// holds Integer values.
					settings.setScreenFontSize((Integer) spnFontSize.getValue());
					
					// Set the anchor type.
					if (rbAnchorType4Points.isSelected()) {
						// The anchor type is stored as its value, not as the enum constant.
						settings.setAnchorType(AnchorType.FOUR_POINTS.getValue());
					} else if (rbAnchorType8Points.isSelected()) {
						settings.setAnchorType(AnchorType.EIGHT_POINTS.getValue());
					} else {
						settings.setAnchorType(AnchorType.SMOOTH.getValue());
					}
					
					// Close the view.
					dispose();
				}
			});
			
			// Set up the "cancel" button.
			final JButton btnCancel = new JButton("Cancel");
			btnCancel.getInputMap(JButton.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "esc");
			btnCancel.getActionMap().put("esc", new AbstractAction() {
			// Handler for ESC key.
				public void actionPerformed(ActionEvent e) {
					// Escape goes through Cancel, which closes without writing anything.
					btnCancel.doClick();
				}
			});
			btnCancel.addActionListener(new ActionListener() {
			// Handler for cancel button click
				public void actionPerformed(ActionEvent event) {
					// Close the view.
					dispose();
				}
			});
			
			// Add the buttons to the panel.
			boxButtons.add(Box.createHorizontalGlue());
			// A zero-width strut that gives the button row a minimum height of 15 pixels.
			boxButtons.add(Box.createRigidArea(new Dimension(0, VERTICAL_SPACE)));
			boxButtons.add(btnApply);
			boxButtons.add(btnCancel);
		
		// Add the panel to the content pane.
		this.add(boxButtons);	
			
		// Set up the position of the view.
		Point center = GraphicsEnvironment.getLocalGraphicsEnvironment().getCenterPoint();
		// pack must run before positioning, since getWidth and getHeight are only final after it.
		this.pack();
		// Centres the dialog on the screen, e.g. centre (960, 540) with a 480x540 dialog gives the
		// top-left corner (720, 270).
		this.setLocation(center.x - this.getWidth() / 2, center.y - this.getHeight() / 2);
	}

}
