/*
 * Builds a fixed-size credits window: three titled boxes of name labels stacked vertically,
 * followed by two remark lines. All work happens in the constructor, which lays out the boxes,
 * packs the window, centres it using the packed size, and leaves it hidden. Hide-on-close keeps
 * the frame after closing, so the same instance can be shown again.
 */
package ch.uzh.ifi.rerg.flexisketch.views;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Point;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;

/**
 * Information page about the implementers and idea owners
 */
public class AboutView extends JFrame {
	/**
	 * Preferred window size; the section boxes below all use WINDOW_WIDTH as their width.
	 */
	private static final int WINDOW_WIDTH = 285;
  private static final int WINDOW_HEIGHT = 340;
  
  /**
   * Row counts used for box heights at 20 pixels per row, so the implementation box is 7 × 20 =
   * 140 high and the other two 3 × 20 = 60.
   */
  private static final int DEV = 7;
  
  private static final int IDEA = 3;
  
  private static final int VISION = 3;
  
  private static final Dimension DIMENSION_IMPL = new Dimension(WINDOW_WIDTH,DEV * 20);
  private static final Dimension DIMENSION_IDEA = new Dimension(WINDOW_WIDTH,IDEA * 20);
  private static final Dimension DIMENSION_VISION = new Dimension(WINDOW_WIDTH,VISION * 20);
  private static final Dimension DIMENSION = new Dimension(WINDOW_WIDTH,WINDOW_HEIGHT);

  /**
   * Five-pixel vertical spacer placed after sections.
   */
  private static final Dimension RIGID = new Dimension(0,5);
  
	
	public AboutView() {
		setTitle("About us");
		// BoxLayout stacks the sections top to bottom in the order they are added.
		setLayout(new BoxLayout(getContentPane(),BoxLayout.Y_AXIS));
		setPreferredSize(DIMENSION);
    
	  
		
	  // Implementation
	  //-----------------------------------
	  Box implBox = Box.createVerticalBox();
	  // Setting the maximum size as well as the preferred size stops BoxLayout from stretching the
	  // box into spare height.
	  implBox.setPreferredSize(DIMENSION_IMPL);
	  implBox.setMaximumSize(DIMENSION_IMPL);
	  implBox.setBorder(BorderFactory.createTitledBorder("Implementation"));
	  
	  JLabel imp1 = new JLabel("Anna Muster");
	  imp1.setFont(StdView.STD_FONT);
	  JLabel imp2 = new JLabel("Ben Beispiel");
	  imp2.setFont(StdView.STD_FONT);
	  JLabel imp3 = new JLabel("Carla Probe");
	  imp3.setFont(StdView.STD_FONT);
	  JLabel imp4 = new JLabel("David Test");
	  imp4.setFont(StdView.STD_FONT);
	  JLabel imp5 = new JLabel("Eva Sample");
	  imp5.setFont(StdView.STD_FONT);
	  JLabel imp6 = new JLabel("Felix Demo");
	  imp6.setFont(StdView.STD_FONT);
	  JLabel imp7 = new JLabel("Greta Platzhalter");
	  imp7.setFont(StdView.STD_FONT);
	  
		
	  implBox.add(imp1);
	  implBox.add(imp2);
	  implBox.add(imp3);
	  implBox.add(imp4);
	  implBox.add(imp5);
	  implBox.add(imp6);
	  implBox.add(imp7);
	  implBox.add(Box.createRigidArea(RIGID));
    add(implBox);
    
    // Supervision
    //-----------------------------------
    Box supervisBox = Box.createVerticalBox();
    supervisBox.setPreferredSize(DIMENSION_VISION);
    supervisBox.setMaximumSize(DIMENSION_VISION);
    supervisBox.setBorder(BorderFactory.createTitledBorder("Supervision"));
    
    JLabel supervis1 = new JLabel("Hanna Vorlage");
    supervis1.setFont(StdView.STD_FONT);
    JLabel supervis2 = new JLabel("Ivo Entwurf");
    supervis2.setFont(StdView.STD_FONT);
    
    supervisBox.add(supervis1);
    supervisBox.add(supervis2);
    supervisBox.add(Box.createRigidArea(RIGID));
    add(supervisBox);
    
    // Idea owner
    //-----------------------------------
    Box ideaBox = Box.createVerticalBox();
    ideaBox.setPreferredSize(DIMENSION_IDEA);
    ideaBox.setMaximumSize(DIMENSION_IDEA);
	  ideaBox.setBorder(BorderFactory.createTitledBorder("Idea"));
	  
	 
	  JLabel idea1 = new JLabel("Hanna Vorlage");
	  idea1.setFont(StdView.STD_FONT);
	  JLabel idea2 = new JLabel("Jonas Skizze");
	  idea2.setFont(StdView.STD_FONT);
	  
	  ideaBox.add(idea1);
	  ideaBox.add(idea2);  
	  // Unlike the other two boxes, this one gets no trailing spacer inside it.
	  add(ideaBox);
    
	  
	  // Remarks
	  //-----------------------------------
	  add(Box.createRigidArea(RIGID));
	  JLabel infoLabel1 = new JLabel("Based on the Android-Version \"FlexiSketch\"");
	  JLabel infoLabel2 = new JLabel("by Karl Modell");
	  add(infoLabel1);
	  add(infoLabel2);
	  add(Box.createRigidArea(RIGID));
	  
		// pack must run before centring: until then getWidth and getHeight are 0, and the window's
		// top-left corner would land on the screen centre.
		pack();
		
    // Subtracting half the packed size places the window's middle on the centre point; for
    // example, centre (960,540) and size 285×340 give location (818,370).
    Point center = GraphicsEnvironment.getLocalGraphicsEnvironment().getCenterPoint();
    setLocation(center.x - getWidth() / 2, center.y - getHeight() / 2);
    
    // The frame starts hidden, and hide-on-close keeps it alive for later showing.
    setVisible(false);
    setDefaultCloseOperation(HIDE_ON_CLOSE);
	}
}
