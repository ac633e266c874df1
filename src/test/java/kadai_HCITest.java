/*
 * Tests a JavaFX window by starting it on a fresh Stage for each test, capturing System.out,
 * firing synthetic mouse events and button presses at its canvas, and then checking pixel colours
 * from canvas snapshots along with the printed text. Every step that touches the UI goes through
 * fx, which queues the step on the FX application thread and blocks until it finishes. Because of
 * this, the test thread only asserts on finished work. The stage and canvas are set in open and
 * hidden in close, and each test instance gets its own output buffer.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import javafx.application.Platform;
import javafx.event.Event;
import javafx.event.EventType;
import javafx.geometry.Point2D;
import javafx.scene.canvas.Canvas;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// Drives the real window of kadai_HCI, as its main starts it, by mouse events and button presses.
public class kadai_HCITest {
    private Stage stage;
    private Canvas cv;
    private PrintStream stdout=System.out;
    private ByteArrayOutputStream out=new ByteArrayOutputStream();

    @BeforeAll
    static void startFx(){
        // Platform.startup may run only once per JVM, which is why it sits in a static BeforeAll.
        Platform.startup(()->{});
        // Without this, hiding the last stage in close could end the FX runtime, and later tests
        // could not open a new window.
        Platform.setImplicitExit(false);
    }

    @BeforeEach
    void open() throws Exception{
        // Autoflush makes each println reach the buffer at once, and UTF-8 matches how the buffer
        // is decoded when the Japanese text is compared.
        System.setOut(new PrintStream(out,true,StandardCharsets.UTF_8));
        stage=fx(()->{
            Stage s=new Stage();
            new kadai_HCI().start(s);
            return s;
        });
        // A type selector, so this returns the first Canvas node in the scene.
        cv=(Canvas)stage.getScene().lookup("Canvas");
    }

    @AfterEach
    void close() throws Exception{
        System.setOut(stdout);
        fx(()->{
            stage.hide();
            return null;
        });
    }

    @Test
    void startOpensWindowWithCanvasAndButtons() throws Exception{
        assertEquals("一刀両断",stage.getTitle());
        assertEquals("一刀両断!",((Label)stage.getScene().lookup("Label")).getText());
        assertEquals(500,cv.getWidth());
        assertEquals(500,cv.getHeight());
        assertEquals("図を書く",button("DRAW").getText());
        assertEquals("一刀両断",button("CUT").getText());
        assertEquals("リセット",button("RESET").getText());
    }

    @Test
    void drawPaintsPinkOnPressAndDragButNotOnMove() throws Exception{
        mouse(MouseEvent.MOUSE_PRESSED,100,100);
        mouse(MouseEvent.MOUSE_DRAGGED,120,110);
        mouse(MouseEvent.MOUSE_MOVED,300,300);
        assertEquals(Color.PINK,at(100,100));
        assertEquals(Color.PINK,at(120,110));
        assertEquals(Color.WHITE,at(300,300));
    }

    @Test
    void cutMovesPointsAboveTheLineUpAndTheOthersDownAndKeepsThem() throws Exception{
        mouse(MouseEvent.MOUSE_PRESSED,100,100);
        mouse(MouseEvent.MOUSE_DRAGGED,100,400);
        mouse(MouseEvent.MOUSE_DRAGGED,300,350);
        click("CUT");
        // The line from (0,100) to (200,300): a=1, b=100. (100,100) and (300,350) lie above it.
        mouse(MouseEvent.MOUSE_PRESSED,0,100);
        mouse(MouseEvent.MOUSE_DRAGGED,100,200);
        assertEquals(Color.WHITE,at(100,200));
        mouse(MouseEvent.MOUSE_RELEASED,200,300);
        String printed=out.toString(StandardCharsets.UTF_8);
        assertTrue(printed.contains("CUT\n一刀両断が押されましたfalse,true\ni=0,old_pos_x=100.0,old_pos_y=100.0\n"));
        assertTrue(printed.contains("i=149,old_pos_x=0.0,old_pos_y=0.0\nstart_x=0.0,start_y=100.0,end_x=200.0end_y=300.0\n"
                +"middle_x=100.0,middle_y=200.0\nnormal_a=1.0,normal_b=100.0\nvertical_a=-1.0,vertical_b=300.0\nfalse,true\n"));
        // With a=1 and b=100, a point whose y is below x+100 moves 30 up and the rest move 30
        // down: (100,100) goes to (100,70), (100,400) goes to (100,430), and (300,350) goes to
        // (300,320), leaving the old spot blank.
        assertEquals(Color.WHITE,at(100,100));
        assertEquals(Color.BLUE,at(100,70));
        assertEquals(Color.BLUE,at(100,430));
        assertEquals(Color.BLUE,at(300,320));

        mouse(MouseEvent.MOUSE_PRESSED,0,100);
        mouse(MouseEvent.MOUSE_RELEASED,200,300);
        // Cutting again along the same line moves each point another 30: 70 becomes 40 and 430
        // becomes 460.
        assertEquals(Color.WHITE,at(100,70));
        assertEquals(Color.BLUE,at(100,40));
        assertEquals(Color.BLUE,at(100,460));

        // A click gives no line and cuts nothing; a vertical cut at x=200 moves the left points up.
        mouse(MouseEvent.MOUSE_PRESSED,200,200);
        mouse(MouseEvent.MOUSE_RELEASED,200,200);
        assertEquals(Color.BLUE,at(100,40));
        mouse(MouseEvent.MOUSE_PRESSED,200,0);
        mouse(MouseEvent.MOUSE_RELEASED,200,500);
        // The left points rise 30, so 40 becomes 10 and 460 becomes 430, while (300,320) stays
        // painted.
        assertEquals(Color.BLUE,at(100,10));
        assertEquals(Color.BLUE,at(100,430));
        assertEquals(Color.BLUE,at(300,320));
    }

    @Test
    void resetWipesCanvasAndClearsPointsButKeepsMode() throws Exception{
        mouse(MouseEvent.MOUSE_PRESSED,100,100);
        click("RESET");
        assertEquals(Color.WHITE,at(100,100));
        mouse(MouseEvent.MOUSE_PRESSED,200,200);
        assertEquals(Color.PINK,at(200,200));
        click("CUT");
        mouse(MouseEvent.MOUSE_PRESSED,50,250);
        mouse(MouseEvent.MOUSE_RELEASED,450,250);
        // The horizontal cut at y=250 lifts the dot at (200,200) to (200,170).
        assertEquals(Color.WHITE,at(100,70));
        assertEquals(Color.BLUE,at(200,170));
        click("RESET");
        mouse(MouseEvent.MOUSE_PRESSED,300,300);
        // CUT mode survives the reset, so a press paints nothing.
        assertEquals(Color.WHITE,at(300,300));
    }

    @Test
    void backToDrawPaintsAgainAndCutsNothing() throws Exception{
        click("CUT");
        click("DRAW");
        assertTrue(out.toString(StandardCharsets.UTF_8).contains("DRAW\n図を描くが押されましたtrue,false"));
        mouse(MouseEvent.MOUSE_PRESSED,100,100);
        mouse(MouseEvent.MOUSE_DRAGGED,110,110);
        mouse(MouseEvent.MOUSE_PRESSED,50,250);
        mouse(MouseEvent.MOUSE_RELEASED,450,250);
        assertEquals(Color.PINK,at(100,100));
        assertEquals(Color.PINK,at(110,110));
        // In draw mode, press and release at y=250 move no point, so nothing appears 30 above the
        // dot.
        assertEquals(Color.WHITE,at(100,70));
    }

    private Button button(String id){
        // An id selector, which yields null when no node carries that id.
        return (Button)stage.getScene().lookup("#"+id);
    }

    private void click(String id) throws Exception{
        fx(()->{
            button(id).fire();
            return null;
        });
    }

    // Fires a primary-button mouse event at canvas point (x,y), given in scene coordinates.
    private void mouse(EventType<MouseEvent> type,double x,double y) throws Exception{
        fx(()->{
            Point2D p=cv.localToScene(x,y);
            // Scene coordinates come from localToScene, screen coordinates are 0, and the click
            // count is 1. The primary button reads as held for every type except MOUSE_MOVED, so a
            // move is seen as a move with no button down. Event.fireEvent targets the canvas
            // directly, with no hit-testing.
            Event.fireEvent(cv,new MouseEvent(type,p.getX(),p.getY(),0,0,MouseButton.PRIMARY,1,
                    false,false,false,false,type!=MouseEvent.MOUSE_MOVED,false,false,false,false,false,null));
            return null;
        });
    }

    // The colour at the middle of a 5x5 dot painted at (x,y).
    private Color at(double x,double y) throws Exception{
        // The snapshot is taken on the FX thread as JavaFX requires, and the cast truncates the
        // coordinates before the offset is added.
        return fx(()->cv.snapshot(null,null).getPixelReader().getColor((int)x+2,(int)y+2));
    }

    private static <T> T fx(Callable<T> c) throws Exception{
        FutureTask<T> task=new FutureTask<>(c);
        Platform.runLater(task);
        // A hung FX thread gives a TimeoutException after 10 seconds, and an exception thrown in
        // the step comes back as an ExecutionException; either one fails the test.
        return task.get(10,TimeUnit.SECONDS);
    }
}
