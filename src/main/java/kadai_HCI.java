/*
 * A JavaFX window where the user paints pink dots on a 500 by 500 canvas, then drags a cut line;
 * on release, each recorded dot is moved 30 pixels up or down by its side of the line and redrawn
 * in blue. The mouse handler stores every drawn dot through oldDraw in two parallel coordinate
 * arrays counted by now_draw, and cutCanvas clears the canvas and repaints from those arrays
 * alone. The buttons flip the draw and cut flags, which choose both what mouse events do and which
 * colour drawCanvas uses, while reset clears the canvas and the history together.
 */
import javafx.application.Application;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.event.EventType;
import javafx.scene.Scene;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Stage;

public class kadai_HCI extends Application {
    private Canvas cv;
    /**
     * mx and my hold where the next dot goes; drawCanvas reads them instead of taking arguments,
     * so every caller sets them first.
     */
    private double mx,my,nx,ny;
    private double start_x,start_y,end_x,end_y,middle_x,middle_y;
    private double normal_a,vertical_a,normal_b,vertical_b;
    private boolean draw=true;
    private boolean cut=false;
    private boolean reset=false;
    /**
     * The history keeps at most MAX_OLD points; now_draw is both the count stored and the next
     * free slot.
     */
    private int MAX_OLD=65536;
    private double[] old_pos_x=new double[MAX_OLD];
    private double[] old_pos_y=new double[MAX_OLD];
    private int now_draw=0;

    public void start(Stage primaryStage) throws Exception{

        Label label=new Label("一刀両断!");

        cv=new Canvas(500,500);

        HBox root2=new HBox();

        // The ids let one shared button handler tell the three buttons apart.
        Button[] button={new Button("図を書く"),new Button("一刀両断"),new Button("リセット")};
        button[0].setId("DRAW");
        button[1].setId("CUT");
        button[2].setId("RESET");
        root2.getChildren().addAll(button);

        MyEventHandler_mouse eh_mouse=new MyEventHandler_mouse();
        // ANY delivers every mouse event; the handler picks out presses, drags and releases by
        // type.
        cv.addEventHandler(MouseEvent.ANY,eh_mouse);

        MyEventHandler_button eh_button=new MyEventHandler_button();
        button[0].addEventHandler(ActionEvent.ANY,eh_button);
        button[1].addEventHandler(ActionEvent.ANY,eh_button);
        button[2].addEventHandler(ActionEvent.ANY,eh_button);


        VBox root1=new VBox();
        ObservableList list=root1.getChildren();
        list.add(label);
        list.add(cv);
        list.add(root2);

        primaryStage.setScene(new Scene(root1));
        primaryStage.setTitle("一刀両断");
        primaryStage.show();

    }

    /**
     * The dot is a 5 by 5 oval whose top-left corner, not its centre, is at (mx, my).
     */
    private void drawCanvas(){
        GraphicsContext gc=cv.getGraphicsContext2D();

        if(draw==true){
            gc.setFill(Color.PINK);
        }else if(cut==true){
            gc.setFill(Color.BLUE);
        }
        gc.fillOval(mx,my,5,5);
    }

    private void WhiteCanvas(){
        GraphicsContext gc=cv.getGraphicsContext2D();
        gc.setFill(Color.WHITE);
        gc.fillRect(0,0,cv.getWidth(),cv.getHeight());
        // History is wiped only on reset, because cutCanvas also calls this method and still needs
        // the stored points it is about to redraw; the flag is cleared here so a later cut keeps
        // them.
        if(reset==true){
            reset=false;
            now_draw=0;
            for(int i=0;i<MAX_OLD;i++){
                old_pos_x[i]=0;
                old_pos_y[i]=0;
            }
        }
    }

    //切断線より上の点は上へ、下の点は下へずらして描き直す
    private void cutCanvas(){
        GraphicsContext gc=cv.getGraphicsContext2D();
        WhiteCanvas();
        for(int i=0;i<now_draw;i++){
            // Canvas y grows downward, so a point with y less than a*x+b lies above the cut line
            // on screen. For example, a cut from (0,100) to (200,300) gives a=1, b=100, so the
            // point (50,120) has 120<150 and moves up to y=90. The test is written relative to the
            // press point, so that a vertical cut (infinite a) still splits the points by side.
            if(old_pos_y[i]-start_y<normal_a*(old_pos_x[i]-start_x)){
                mx=old_pos_x[i];
                my=old_pos_y[i]-30.0;
            }else{
                mx=old_pos_x[i];
                my=old_pos_y[i]+30.0;
            }
            // Writing the moved position back makes cuts add up, so a point above two successive
            // cuts ends 60 pixels higher.
            old_pos_x[i]=mx;
            old_pos_y[i]=my;
            drawCanvas();
        }
    }

    /**
     * Appends at slot now_draw; once now_draw reaches MAX_OLD nothing is stored, so later dots
     * still show but disappear at the next cut.
     */
    private void oldDraw(double old_x,double old_y){
        for(int i=0;i<MAX_OLD;i++){
            if(now_draw==i){
                old_pos_x[i]=old_x;
                old_pos_y[i]=old_y;
                now_draw++;
                break;
            }
        }
    }

    private class MyEventHandler_mouse implements EventHandler<MouseEvent>{
        public void handle(MouseEvent me){
            EventType<? extends MouseEvent> et=me.getEventType();
            if(draw==true){
                if(et==MouseEvent.MOUSE_PRESSED){
                    mx=me.getX();
                    my=me.getY();
                    oldDraw(me.getX(),me.getY());
                    drawCanvas();
                }
                if(et==MouseEvent.MOUSE_DRAGGED){
                    mx=me.getX();
                    my=me.getY();
                    oldDraw(me.getX(),me.getY());
                    drawCanvas();
                }
            }

            if(cut==true){
                if(et==MouseEvent.MOUSE_PRESSED){
                    start_x=me.getX();
                    start_y=me.getY();
                    // Prints the first 150 history slots on each press in cut mode; slots never
                    // written print as 0.
                    for(int i=0;i<150;i++){
                        System.out.println("i="+i+",old_pos_x="+old_pos_x[i]+",old_pos_y="+old_pos_y[i]);
                    }
                }
                if(et==MouseEvent.MOUSE_RELEASED){
                    end_x=me.getX();
                    end_y=me.getY();
                    middle_x=(start_x+end_x)/2;
                    middle_y=(start_y+end_y)/2;
                    // This is double division, so a purely vertical drag yields an infinite slope
                    // rather than an exception, and a press and release at one point yields NaN,
                    // which the check before cutCanvas keeps out.
                    normal_a=(start_y-end_y)/(start_x-end_x);
                    normal_b=start_y-normal_a*start_x;
                    vertical_a=(-1)/normal_a;
                    vertical_b=middle_y-vertical_a*middle_x;
                    System.out.println("start_x="+start_x+",start_y="+start_y+",end_x="+end_x+"end_y="+end_y);
                    System.out.println("middle_x="+middle_x+",middle_y="+middle_y);
                    System.out.println("normal_a="+normal_a+",normal_b="+normal_b);
                    System.out.println("vertical_a="+vertical_a+",vertical_b="+vertical_b);

                    System.out.println(draw+","+cut);
                    // A press and release at the same place gives no line, so nothing is cut.
                    if(start_x!=end_x||start_y!=end_y){
                        cutCanvas();
                    }
                }
            }
        }
    }

    private class MyEventHandler_button implements EventHandler<ActionEvent>{
        public void handle(ActionEvent ae){
            // The cast holds because this handler is added only to the three buttons.
            Button bt=(Button)ae.getTarget();
            String id=bt.getId();
            System.out.println(id);
            if(id.equals("DRAW")){
                draw=true;
                cut=false;
                System.out.println("図を描くが押されました"+draw+","+cut);
            }
            if(id.equals("CUT")){
                draw=false;
                cut=true;
                System.out.println("一刀両断が押されました"+draw+","+cut);
            }
            // Reset leaves the mode flags alone, so the user keeps drawing or cutting afterwards;
            // setting the flag before WhiteCanvas is what makes that call also empty the history.
            if(id.equals("RESET")){
                reset=true;
                WhiteCanvas();
            }
        }
    }

    public static void main(String[] args){
        // launch builds the application object and calls start on the JavaFX thread.
        launch(args);
    }
}
