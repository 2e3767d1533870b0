/*
 * Modal dialog that lets the user pick a type from a type library and one symbol of that type, and
 * reports whether they confirmed. The constructor fills the combo box with every type and fills
 * the symbol list for the selected type. That list is rebuilt whenever another type is selected.
 * showDialog blocks until the dialog closes and returns the recorded result. The caller then reads
 * getTypeToReplace and getReplacingSymbol; the dialog does no replacing itself.
 */
package ch.uzh.ifi.rerg.flexisketch.views;

import ch.uzh.ifi.rerg.flexisketch.models.elements.Symbol;
import ch.uzh.ifi.rerg.flexisketch.models.typelibrary.TypeLibrary;
import ch.uzh.ifi.rerg.flexisketch.views.typelibrary.TypeLibrarySymbol;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;

/**
 * Dialog window to replace a type. All symbols of the chosen type will be replaced with a chosen
 * symbol of that type.
 * 
 */
public class ReplaceTypeDialog extends JDialog {
  private static final long serialVersionUID = 1L;

  /**
   * Width shared by the maximum sizes of every row, so the rows line up with the dialog width.
   */
  private static final int WIDTH = 500;
  private static final int HEIGHT = 300;

  private static final Dimension DIM_LBL_ONELINE = new Dimension(WIDTH, 30);
  private static final Dimension DIM_LBL_TWOLINES = new Dimension(WIDTH, 60);
  private static final Dimension DIM_COMBO = new Dimension(WIDTH, 30);
  private static final Dimension DIM_LIST = new Dimension(WIDTH, 80);
  private static final Dimension DIM_RIGID = new Dimension(10, 10);

  private JComboBox<String> comboType;
  private JList<Symbol> symbolList;
  private TypeLibrary lib;

  /**
   * Result for showDialog: 1 after Replace, -1 after Cancel. Closing the window runs neither
   * handler, so the value is left unchanged, -1 on a first showing.
   */
  private int returnValue = -1;


  /**
   * Create a new dialog window to replace a type.
   * @param lib  the type library to replace the type in.
   */
  public ReplaceTypeDialog(TypeLibrary lib) {
    this.lib = lib;

    setTitle("Replace a type");
    // Application modality makes setVisible(true) in showDialog block until the dialog is hidden
    // or disposed.
    setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
    setDefaultCloseOperation(HIDE_ON_CLOSE);

    Box mainBox = Box.createVerticalBox();
    mainBox.setAlignmentX(LEFT_ALIGNMENT);

    // upper half: choose type to replace
    JLabel lblChooseType = new JLabel("Choose a type to replace:");
    lblChooseType.setMaximumSize(DIM_LBL_ONELINE);
    lblChooseType.setFont(StdView.STD_FONT);
    mainBox.add(lblChooseType);

    comboType = new JComboBox<String>();
    // Adding the first item to an empty combo box selects it. The listener is attached only after
    // filling, so these additions trigger no refresh; the explicit updateSymbolList call below
    // loads the list for that first type.
    for (String type : lib.getAllTypes()){
      comboType.addItem(type);
    }
    comboType.addItemListener(new ItemListener() {

      @Override
      public void itemStateChanged(ItemEvent e) {
          // A selection change fires both a DESELECTED and a SELECTED event; reacting only to
          // SELECTED rebuilds the list once per change.
          if (e.getStateChange() == ItemEvent.SELECTED) {
              updateSymbolList();
          }
      }
    });
    comboType.setMaximumSize(DIM_COMBO);
    comboType.setAlignmentX(LEFT_ALIGNMENT);
    mainBox.add(comboType);

    JLabel lblReplacingSym = new JLabel("Choose a replacing symbol of the type:");
    lblReplacingSym.setMaximumSize(DIM_LBL_ONELINE);
    lblReplacingSym.setFont(StdView.STD_FONT);
    mainBox.add(lblReplacingSym);

    symbolList = new JList<Symbol>();
    symbolList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    // VERTICAL_WRAP with one visible row lays the symbols out as a single horizontal strip.
    symbolList.setLayoutOrientation(JList.VERTICAL_WRAP);
    symbolList.setVisibleRowCount(1);
    symbolList.setBackground(lblReplacingSym.getBackground());
    symbolList.setCellRenderer(new ListCellRenderer<Object>() {

      @Override
      public Component getListCellRendererComponent(JList<?> list, Object value, int index,
          boolean isSelected, boolean cellHasFocus) {
        // A new menu item showing the symbol's icon is built each time a cell is painted, grey
        // when selected and white otherwise. Renderer components are only painted, so clicks go to
        // the JList, which handles selection itself.
        final JMenuItem btn = new JMenuItem("", new TypeLibrarySymbol((Symbol) value));
        btn.setSize(new Dimension(50, 50));
        btn.setBackground(isSelected ? Color.lightGray : Color.WHITE);
        btn.addActionListener(new ActionListener() {

          @Override
          public void actionPerformed(ActionEvent e) {
            symbolList.setSelectedValue(btn, true);
          }
        });
        return btn;
      }

    });
    // Vertical scrolling is off and horizontal scrolling always on, to fit the one-row strip.
    JScrollPane scroller =
        new JScrollPane(symbolList, ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER,
            ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
    scroller.setAlignmentX(LEFT_ALIGNMENT);
    scroller.setMinimumSize(DIM_LIST);
    scroller.setMaximumSize(DIM_LIST);
    scroller.setAlignmentX(LEFT_ALIGNMENT);
    mainBox.add(scroller);
    
    // Fills the list for the type selected while the combo was filled. With no types the selection
    // is null and the list stays empty.
    updateSymbolList();

    // intermediate info text, which symbols are replaced with what
    JLabel lblInfo =
        new JLabel("All symbols of the chosen type will be replaced with the chosen symbol.");
    lblInfo.setMaximumSize(DIM_LBL_TWOLINES);
    lblInfo.setFont(StdView.STD_FONT);
    lblInfo.setAlignmentX(LEFT_ALIGNMENT);
    mainBox.add(lblInfo);

    Box boxButtons = Box.createHorizontalBox();
    boxButtons.setAlignmentX(LEFT_ALIGNMENT);
    boxButtons.setMaximumSize(DIM_LBL_ONELINE);
    boxButtons.add(Box.createGlue());
    JButton btnReplaceType = new JButton("Replace");
    btnReplaceType.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        // dispose hides the modal dialog, which lets showDialog return this value.
        returnValue = 1;
        dispose();
      }
    });
    boxButtons.add(btnReplaceType);
    boxButtons.add(Box.createRigidArea(DIM_RIGID));
    JButton btnCancel = new JButton("Cancel");
    btnCancel.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        returnValue = -1;
        dispose();
      }
    });
    boxButtons.add(btnCancel);
    boxButtons.add(Box.createGlue());
    mainBox.add(Box.createRigidArea(DIM_RIGID));
    mainBox.add(boxButtons);

    mainBox.add(Box.createRigidArea(DIM_RIGID));

    add(mainBox);


    setPreferredSize(new Dimension(WIDTH, HEIGHT));
    Point center =
        GraphicsEnvironment.getLocalGraphicsEnvironment().getCenterPoint();
    pack();
    setLocation(center.x - getWidth() / 2, center.y - getHeight() / 2);
    setResizable(false);
  }

  /**
   * Null when the library supplied no types.
   */
  public final String getTypeToReplace() {
    return (String) comboType.getSelectedItem();
  }

  /**
   * Null if no symbol was selected, even after Replace was pressed.
   */
  public final Symbol getReplacingSymbol() {
    return symbolList.getSelectedValue();
  }

  public final int showDialog() {
    setVisible(true);

    // Read only after setVisible returns, which for this modal dialog happens once a button or the
    // window close has hidden it.
    return returnValue;
  }
  
  public final void updateSymbolList() {
    // A fresh model replaces the old one each time, which clears any earlier selection, so
    // switching types means choosing a symbol again.
    DefaultListModel<Symbol> listModel = new DefaultListModel<Symbol>();
    String type = (String) comboType.getSelectedItem();
    // Null when the combo box is empty; the list then gets an empty model.
    if (type != null){
      for (Symbol s : lib.getSymbolsOfType((String)comboType.getSelectedItem())){
        listModel.addElement(s);
      }      
    }
    symbolList.setModel(listModel);    
  }

}
