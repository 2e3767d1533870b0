/*
 * Builds a popup menu of editing commands for the current selection and the paste buffer. Each
 * item is made once with its label and an icon loaded from the classpath. The four line-end
 * choices go into an "Edit Line" submenu. Every call to getCurrentMenu shows or hides each item by
 * asking the selection and the buffer what is possible right now, so the menu reflects their state
 * at that moment. No listeners are attached here; callers reach the items through the getters to
 * wire up the actions.
 */
package ch.uzh.ifi.rerg.flexisketch.controllers;

import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class ContextMenu extends JPopupMenu {
    /**
     * The menu shares these two objects and reads them on each getCurrentMenu call. Changes made
     * to them after construction are therefore picked up.
     */
    private Selection selection;
    private Buffer buffer;
    
    private JMenuItem contextCut;
	private JMenuItem contextCopy;
    private JMenuItem contextPaste;
    private JMenuItem contextGroup;
	private JMenuItem contextUngroup;
	private JMenuItem contextMerge;
	private JMenuItem contextTrash;
	private JMenuItem contextAddType;
	private JMenuItem contextAddTextBox;
	private JMenuItem contextEditText;
    private JMenu contextEditLineMenu;
	private JMenuItem arrowFirst;
	private JMenuItem arrowSecond;
	private JMenuItem arrowBoth;
	private JMenuItem arrowNone;

    public ContextMenu(Selection selection, Buffer buffer) {
        this.selection = selection;
        this.buffer = buffer;
        
        // All icons are loaded through this class's class loader, so the image paths are relative
        // to the classpath root.
        ClassLoader cl = ContextMenu.class.getClassLoader();
        
		// The order of the add calls sets the order on screen: Cut, Copy, Paste, Group, Ungroup,
		// Merge, Edit Text, Edit Line, Delete, Add Type, Add Text.
		this.contextCut = new JMenuItem("Cut");
		this.contextCut.setIcon(new ImageIcon(cl
				.getResource("img/editCutPopup.png")));
        this.add(this.contextCut);
        
		this.contextCopy = new JMenuItem("Copy");
		this.contextCopy.setIcon(new ImageIcon(cl
				.getResource("img/editCopyPopup.png")));
        this.add(this.contextCopy);        
        
		this.contextPaste = new JMenuItem("Paste");
		this.contextPaste.setIcon(new ImageIcon(cl
				.getResource("img/editPastePopup.png")));
        this.add(this.contextPaste);
        
		this.contextGroup = new JMenuItem("Group");
		this.contextGroup
				.setIcon(new ImageIcon(cl.getResource("img/group.png")));
        this.add(this.contextGroup);
				
		this.contextUngroup = new JMenuItem("Ungroup");
		this.contextUngroup.setIcon(new ImageIcon(cl
				.getResource("img/ungroup.png")));
		this.add(this.contextUngroup);
		
		this.contextMerge = new JMenuItem("Merge");
		this.contextMerge.setIcon(new ImageIcon(cl
				.getResource("img/mergePopup.png")));
		this.add(this.contextMerge);
		
		this.contextEditText = new JMenuItem("Edit Text");
		this.contextEditText.setIcon(new ImageIcon(cl
				.getResource("img/editText.png")));
		this.add(this.contextEditText);

        // Edit Line is a submenu rather than a single item. It opens onto the arrow choices added
        // at the end of the constructor.
        this.contextEditLineMenu = new JMenu("Edit Line");
		this.contextEditLineMenu.setIcon(new ImageIcon(cl
				.getResource("img/strokeDecoration.png")));
		this.add(this.contextEditLineMenu);
		
		this.contextTrash = new JMenuItem("Delete");
		this.contextTrash.setIcon(new ImageIcon(cl
				.getResource("img/trashPopup.png")));
		this.add(this.contextTrash);
        
		this.contextAddType = new JMenuItem("Add Type");
		this.contextAddType.setIcon(new ImageIcon(cl
				.getResource("img/addTypePopup.png")));
		this.add(this.contextAddType);
		
		this.contextAddTextBox = new JMenuItem("Add Text");
		this.contextAddTextBox.setIcon(new ImageIcon(cl
				.getResource("img/addTextBox.png")));
		this.add(this.contextAddTextBox);
		
		// The four arrow items have no text and are told apart only by their icons. They are added
		// to the Edit Line submenu, not to the popup itself.
		this.arrowFirst = new JMenuItem();
		this.arrowFirst
				.setIcon(new ImageIcon(cl.getResource("img/arrowFirst.png")));
		this.contextEditLineMenu.add(this.arrowFirst);
		
		this.arrowSecond = new JMenuItem();
		this.arrowSecond.setIcon(new ImageIcon(cl
				.getResource("img/arrowSecond.png")));
		this.contextEditLineMenu.add(this.arrowSecond);
		
		this.arrowBoth = new JMenuItem();
		this.arrowBoth
				.setIcon(new ImageIcon(cl.getResource("img/arrowBoth.png")));
		this.contextEditLineMenu.add(this.arrowBoth);
		
		this.arrowNone = new JMenuItem();
		this.arrowNone
				.setIcon(new ImageIcon(cl.getResource("img/arrowNone.png")));
		this.contextEditLineMenu.add(this.arrowNone);
    }
    
    /**
     * Visibility is recomputed on every call instead of at construction, so the menu must be
     * fetched through this method each time it is shown.
     */
    public final JPopupMenu getCurrentMenu() {	
		// Cut and Copy share one check, so they always appear or disappear together.
		this.contextCut.setVisible(selection.isCutOrCopyPossible());
		this.contextCopy.setVisible(selection.isCutOrCopyPossible());
		// Paste depends on the buffer's size, which counts only symbols and text fields.
		this.contextPaste.setVisible(buffer.size() > 0);
		this.contextGroup.setVisible(selection.isGroupPossible());
		this.contextUngroup.setVisible(selection.isUngroupPossible());
		this.contextMerge.setVisible(selection.isMergePossible());
		// Delete appears for any non-empty selection, with no further check.
		this.contextTrash.setVisible(selection.size() > 0);
		this.contextAddType.setVisible(selection.isAddTypePossible());
		this.contextAddTextBox.setVisible(selection.isAddTextPossible());
		this.contextEditText.setVisible(selection.isEditTextPossible());
		// Hiding the submenu also hides all four arrow items inside it.
		this.contextEditLineMenu.setVisible(selection.isEditLinePossible());
		
		// The layout is redone because shown and hidden items change the popup's size.
		this.doLayout();
		return this;
	}

	/**
	 * The getters return the same item objects each time, so listeners attached to them stay for
	 * the menu's whole life.
	 */
	public final JMenuItem getContextCut() {
		return this.contextCut;
	}

	public final JMenuItem getContextCopy() {
		return this.contextCopy;
	}

	public final JMenuItem getContextPaste() {
		return this.contextPaste;
	}

	public final JMenuItem getContextGroup() {
		return this.contextGroup;
	}

	public final JMenuItem getContextUngroup() {
		return this.contextUngroup;
	}

	public final JMenuItem getContextMerge() {
		return this.contextMerge;
	}

	public final JMenuItem getContextTrash() {
		return this.contextTrash;
	}

	public final JMenuItem getContextAddType() {
		return this.contextAddType;
	}

	public final JMenuItem getContextAddTextBox() {
		return this.contextAddTextBox;
	}

	public final JMenuItem getContextEditText() {
		return this.contextEditText;
	}

	public final JMenuItem getContextEditLineMenu() {
		return this.contextEditLineMenu;
	}

	/**
	 * The arrow getters lack the get prefix used by the others and return the submenu's items.
	 */
	public final JMenuItem arrowFirst() {
		return this.arrowFirst;
	}

	public final JMenuItem arrowSecond() {
		return this.arrowSecond;
	}

	public final JMenuItem arrowBoth() {
		return this.arrowBoth;
	}

	public final JMenuItem arrowNone() {
		return this.arrowNone;
	}
}
