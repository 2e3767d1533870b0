/*
 * Tests TextField against a new StdModel built before each test. They cover construction with and
 * without initial text, relative moves, a hit test at the coordinates given in setUp, and copying.
 */
package ch.uzh.ifi.rerg.flexisketch.models.elements;

import ch.uzh.ifi.rerg.flexisketch.models.StdModel;

import java.awt.Point;
import java.awt.image.BufferedImage;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class TextFieldTest {

    StdModel m;
    TextField t;

    @Before
    public void setUp() throws Exception {

      m = new StdModel();
      t = new TextField("Test", 20,20,m,null);
    }

    @After
    public void tearDown() throws Exception {
    }

    @Test
    public void testTextField() {
      // The four-argument constructor with a null model is expected to fail an assertion, so this
      // case only passes when the JVM runs with assertions enabled.
      Assert.assertThrows(AssertionError.class, () -> new TextField(0,0,null,null));
      TextField t1 = new TextField(20,20,m,null);
      Assert.assertNotNull(t1);
      t1 = new TextField("Test", 20,20,m,null);
      Assert.assertNotNull(t1);
      Assert.assertEquals(t1.getText(), "Test");
      // A null initial text is allowed: the field starts empty, draws and copies.
      t1 = new TextField(null, 20,20,m,null);
      t1.draw(new BufferedImage(100, 50, BufferedImage.TYPE_INT_RGB).createGraphics());
      Assert.assertEquals("", new TextField(t1).getText());
    
    }

    @Test
    public void testMove() {
      double origx = t.getLeft();
      double origy = t.getTop();
      // Moving is relative: left and top must grow by exactly 10 and 13, compared with zero
      // tolerance.
      t.move(10,13);
      Assert.assertEquals(origx + 10, t.getLeft(), 0);
      Assert.assertEquals(origy + 13, t.getTop(), 0);
    }

    @Test
    public void testContains() {
      // (20,20) is the pair passed to the constructor in setUp, so that point is expected to fall
      // inside the field.
      Assert.assertTrue(t.contains(new Point(20,20)));
    }

    @Test
    public void testClone() {
      TextField t2 = new TextField(t);
      Assert.assertNotSame(t, t2);
    }

}
