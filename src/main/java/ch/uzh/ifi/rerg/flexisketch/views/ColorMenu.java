package ch.uzh.ifi.rerg.flexisketch.views;

import ch.uzh.ifi.rerg.flexisketch.settings.Settings;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.MenuSelectionManager;
import javax.swing.border.EmptyBorder;

/**
 * A submenu to show many different colors to the user to select one from.
 */
public class ColorMenu extends JMenu {

  private static final int COLOR_TABLE_BORDER_SPACE = 5;
  private static final int COLOR_TABLE_GAP = 2;
  private static final int COLOR_TABLE_COLUMNS = 8;
  /**
   * 8 x 8 = 64 cells, exactly the number of colors the loops below create.
   */
  private static final int COLOR_TABLE_RAWS = 8;
  
  private static final int STD_COLOR_0 = 0;
  private static final int STD_COLOR_128 = 128;
  private static final int STD_COLOR_192 = 192;
  private static final int STD_COLOR_255 = 255;
  
  private static final Dimension COLOR_BUTTON_DIMENSION = new Dimension(13,13);

  private List<JButton> colorButtons = new ArrayList<JButton>();

  private JMenuBar colorBar;

  public ColorMenu(JMenuBar bar) {
    colorBar = bar;
    
    // sub menu with color buttons
    JPanel p = new JPanel();
    p.setBorder(
        new EmptyBorder(COLOR_TABLE_BORDER_SPACE, COLOR_TABLE_BORDER_SPACE, COLOR_TABLE_BORDER_SPACE,
            COLOR_TABLE_BORDER_SPACE));
    // Both counts are 8, so the table is square either way round.
    GridLayout layout = new GridLayout(COLOR_TABLE_COLUMNS, COLOR_TABLE_RAWS);
    layout.setHgap(COLOR_TABLE_GAP);
    layout.setVgap(COLOR_TABLE_GAP);
    p.setLayout(layout);
    
    // 4 intensities per channel give 4^3 = 64 colors, for example (0,128,255). Adding an intensity
    // raises this to 125, which no longer fits the 8 x 8 grid.
    int[] intensities = new int[] {STD_COLOR_0,STD_COLOR_128,STD_COLOR_192,STD_COLOR_255};
    
    for (int r = 0; r < intensities.length; r++){
      for (int g = 0; g < intensities.length; g++){
        for (int b = 0; b < intensities.length; b++){
          Color c = new Color(intensities[r],intensities[g],intensities[b]);
          JButton button = new JButton();
          button.setPreferredSize(COLOR_BUTTON_DIMENSION);
          // The background is the only record of a button's color. The listener reads the color
          // back from it.
          button.setBackground(c);
          button.addActionListener(new ColorButtonListener(colorBar));
          p.add(button);
          colorButtons.add(button);
        }
      }
    }
 

    // fill menu
    add(p);
  }

  /**
   * Fetch the color buttons.
   * 
   * @return a list of color buttons.
   */
  public final List<JButton> getColorButtons() {
    // Returns the live list, not a copy.
    return colorButtons;
  }

  /**
   * Trigger a selection of one of the inner menu items.
   */
  public final void doSelection() {
    // Fires this menu's own action event, so listeners registered on the ColorMenu learn that a
    // color was picked.
    this.fireActionPerformed(new ActionEvent(
            this, ActionEvent.ACTION_PERFORMED, this.getActionCommand()));
  }

  /**
   * A listener for the color buttons that stores the chosen color, sets it as background of the
   * menu bar and closes the menu.
   */
  public class ColorButtonListener implements ActionListener {
    private JMenuBar colorBar;

    public ColorButtonListener(JMenuBar bar) {
      colorBar = bar;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
      // The source must be one of the color buttons, since the color is read from its background.
      Color selectedColor = ((JButton) e.getSource()).getBackground();
      Settings.init().setColor(selectedColor);
      colorBar.setBackground(selectedColor);
      // Closes the open menu path before notifying listeners.
      MenuSelectionManager.defaultManager().clearSelectedPath();
      doSelection();
    }
  }

}
