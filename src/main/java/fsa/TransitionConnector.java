package fsa;

import diva.canvas.CanvasUtilities;
import diva.canvas.Site;
import diva.canvas.TransformContext;
import diva.canvas.connector.AbstractConnector;
import diva.canvas.toolbox.LabelFigure;

import java.awt.BasicStroke;
import java.awt.geom.Arc2D;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * This class implements connectors used to connect State Figures. In
 * particular, it implements the distinction between a curved arc used
 * to link two mutually connecting states, and a line for linking
 * non-mutually connecting states. To do this, the TransitionConnector
 * is responsible for keeping track of the angle between the tail of
 * the connector and the head, assumed to lie in the perimeters of two
 * circles, and for creating two separate visual elements, a Line2D
 * for straight lines and an Arc2D for the arced connector. There is
 * also explicit functionality for setting and querying the angle.
 * Finally, this class builds the CompositeAnimationPaths used to
 * visualize each transition, sets the colors of each line to indicate
 * the status of the connector, and centers the transition label next
 * to the correct component of the connector.
 *
 * @see diva.canvas.connector.AbstractConnector
 */
public class TransitionConnector extends AbstractConnector
{
    /************* Data fields and constructor *************/

    /**
     * The Arc2D used to draw curved connectors
     */
    private Arc2D _arc;

    /**
     * The Line2D used to draw straight connectors
     */
    private Line2D _line;
    
    /**
     * The end point of the connector
     */
    private Point2D _headPt;

    /**
     * The start point of the connector
     */
    private Point2D _tailPt;

    /**
     * The angle used to draw connectors and arcs with or without loops
     */
    private double _angle = Math.PI/10;
    
    /**
     * The x-coordinate of the center of the arc
     */
    private double _centerX;

    /**
     * The y-coordinate of the center of the arc
     */
    private double _centerY;

    /**
     * The radius of the arc
     */
    private double _radius;

    /**
     * The angle that the loop starts at on the center point of the state
     */
    private double _startAngle;

    /**
     * Whether or not the connector currently represents an arc
     */
    private boolean _isArc;

    /**
     * Whether or not the connected transition has been looped before
     */
    private int _loopPortion = Colors.UNTOUCHED_LOOP;

    /**
     * The current state of this transition, simply used to set the
     * color of the Line2D and Arc2D objects
     */
    private int _state;

    /**
     * The number of times this transition has been traversed by the
     * machine
     */
    private int _touchCount = 0;

    /**
     * Create a new transition connector with the given tail and head
     * sites
     */
    public TransitionConnector(Site tail, Site head) {
        // The painted path starts out holding _line. setIsArc swaps in _arc or _line along with
        // the flag, so the painted shape is _arc exactly when _isArc is true.
        super(tail, head);

        //Start out as not an arc
        _isArc = false;

        _line = new Line2D.Double();
        _arc = new Arc2D.Double();

        //Note: all other operations done in super constructor AND
        //route() method
        getPaintedPath().shape = _line;
        // Width 2 is only the starting look. updateColors later replaces the stroke with a width
        // chosen from the state, touch count and loop portion.
        setStroke(new BasicStroke(2.0f));
        
        // The first route draws a line between the two sites. If both sites are on the same
        // figure, route switches this connector to a self-loop arc instead.
        this.route();
    }
    

    /************* Non-Canvas Methods *************/

    /**
     * Return the angle that this connector makes with the baseline
     */
    public double getAngle() {
        // The angle is in radians. The default PI/10 (18 degrees) tilts each end away from the
        // center line, and an arc between two states sweeps twice this angle.
        return _angle;
    }

    /**
     * Update the line and arc colors according to state, and repaint
     */
    protected void updateColors() {
        // Color and width both depend on all three fields, so every change to _state, _touchCount
        // or _loopPortion goes through here.
        setStrokePaint(Colors.getClassificationColor
                       (_state, _touchCount, _loopPortion));
        setStroke(new BasicStroke(Colors.getClassificationWidth
                                  (_state, _touchCount, _loopPortion)));
        repaint();
    }

    /**
     * The arc has been traversed by the machine. Increment the touch
     * count and update he color.
     */
    public void touch () {
        // The count has no upper bound; only resetTouchCount brings it back to zero.
        _touchCount++;
        updateColors();
    }

    /**
     * Reset the touch count because the machine is being reset
     */
    public void resetTouchCount () {
        _touchCount = 0;
        updateColors();
    }

    /**
     * Set the state of this transition. Meant as a way of encoding
     * whether or not this transition is in the traversed path and in
     * the recursion stack or not.
     */
    public void setState(int newState) {
        // Colors.canOverwrite decides which state wins. A refused state leaves _state unchanged,
        // but the colors are refreshed anyway.
        if (Colors.canOverwrite(newState, _state)) {
            _state = newState;
        }
        updateColors();
    }

    /**
     * Set the loop portion if it it should be written
     */
    public void setLoopPortion (int newLoopPortion) {
        // This uses the same rule as setState, decided by Colors.canOverwriteLoop. _loopPortion
        // starts at UNTOUCHED_LOOP.
        if (Colors.canOverwriteLoop(newLoopPortion, _loopPortion)) {
            _loopPortion = newLoopPortion;
        }
        updateColors();
    }


    /** Reposition the center of the label figure if it's not null
     *  by offsetting it so that it doesn't lie over the top of the connector.
     *  This routine reads from _headPt and _tailPt to do its job, so these must
     *  be updated before calling repositionLabel.
     */
    public void repositionLabel () {
        if (getLabelFigure() != null) {
            // The offset stays (0, 0) when either stored point is null or the ends are no more
            // than 35 apart, so a short connector gets its label on the midpoint.
            double xAdd = 0.0;
            double yAdd = 0.0;

            //Only do the following if the distance between start and end is
            //long enough that it the label will not lie over the connector
            if (_headPt != null && _tailPt != null && 
                Point2D.distance(_headPt.getX(), _headPt.getY(), _tailPt.getX(), _tailPt.getY()) > 35.0) {

                //Handle the case where the shape will be a straight line
                double inverse = 0;
                // A horizontal line moves the label 5 up, since y grows downward. The value -5
                // also marks this case for the check further down.
                if (_headPt.getY() == _tailPt.getY()) {
                    yAdd = -5.0;
                }

                //Handle the case where the shape will slope up and to the right,
                //assuming that the state from which the connector starts will be left 
                //of right of the state connector to end
                else if (_headPt.getX() > _tailPt.getX()) {
                    // The x difference cannot be zero here, and a zero slope was already handled
                    // as horizontal, so -1/slope is finite. For example, head (100, 50) and tail
                    // (0, 0) give slope 0.5 and inverse -2.
                    double slope = (_headPt.getY()-_tailPt.getY())/
                        (_headPt.getX()-_tailPt.getX());
                    inverse = -1/slope;
                }

                //Handle the case where the shape will slope up and to left
                else if (_headPt.getX() < _tailPt.getX()) {
                    double slope = (_tailPt.getY()-_headPt.getY())/
                        (_tailPt.getX()-_headPt.getX());
                    // This takes the same slope from the head side. For a vertical line neither
                    // branch runs, inverse stays 0, and the label shifts 5 to the right.
                    inverse =  -1/slope;
                }


                //Offset the label a distance of 5 along the perpendicular
                if (yAdd != -5.0) {
                    // This gives length 5 along the direction (1, inverse): x = sqrt(25/(m*m+1)).
                    // Inverse -1 gives x ≈ 3.54 and y ≈ -3.54; inverse -2 gives x ≈ 2.24 and y ≈
                    // -4.47.
                    xAdd = Math.sqrt(25.0/(inverse*inverse + 1));
                    if (inverse <= 0.0) {
                        yAdd = inverse*xAdd;
                    }
                    else {
                        // A positive perpendicular slope also moves the label 10 further down.
                        yAdd = inverse*xAdd + 10.0;
                    }
                }               
            } 

            Point2D pt;
            // For an arc, the label goes to the point at angle _startAngle + _angle, the middle of
            // the 2*_angle sweep set in route. sin(t+PI/2) and cos(t+PI/2) equal cos t and -sin t,
            // which matches Arc2D's y-up angles on the y-down canvas.
            if (_isArc) {
                pt = new Point2D.Double
                    (_centerX + _radius*Math.sin(_startAngle + _angle + Math.PI/2), 
                     _centerY + _radius*Math.cos(_startAngle + _angle + Math.PI/2));
            }
            else {
                // The straight case reads _headPt and _tailPt, which only the line branch of route
                // stores.
                pt = new Point2D.Double
                    ((_headPt.getX() + _tailPt.getX())/2 + xAdd,
                     (_headPt.getY() + _tailPt.getY())/2 + yAdd);
            }
            getLabelFigure().translateForce(pt);
            getLabelFigure().autoAnchor(getPaintedPath().shape); 
        }
    }
           
    /**
     * This method is called when the connector could possibly need a new
     * route. <p>
     *
     * A route for a transition connector that does not lie between two
     * states that have a transition connecting back to the tail is a
     * straight line following the centers of two circles. However, if
     * the connector lies between two states that share a transition from the
     * head state back to the tail state, a 'backward' transition, the route
     * is an arc between the two states. A transition from a state to
     * itself is drawn as an arc above the state.
     */    
    public void route() {
        // Repaint first so the old shape's area is redrawn before the geometry changes; a second
        // repaint follows at the end.
        repaint();

        TransformContext currentContext = getTransformContext();
        Site headSite = getHeadSite();
        Site tailSite = getTailSite();
        
        Point2D tailPt;
        Point2D headPt;
        // When there is a transform context, the sites report points in it, so the coordinates
        // match where this connector is drawn.
        if (currentContext != null) {
            tailPt = tailSite.getPoint(currentContext);
            headPt = headSite.getPoint(currentContext);
        } else {
            tailPt = tailSite.getPoint();
            headPt = headSite.getPoint();
        }

        Point2D tailCenter;
        // A site with no figure, such as a floating head while dragging, uses its own point as the
        // center.
        if (tailSite.getFigure() != null) { 
            tailCenter = CanvasUtilities.getCenterPoint(tailSite.getFigure());
        } else {
            tailCenter = tailPt;
        }
        
        Point2D headCenter;
        if (headSite.getFigure() != null) {
            headCenter = CanvasUtilities.getCenterPoint(headSite.getFigure());
        } else {
            headCenter = headPt;
        }


        // Handle the case where we have to draw an arc
        // If this is a transition from a state to itself, draw in arc
        if (_isArc) {
            // For a self-loop, both ends sit on top of the state, mirrored about straight up
            // (-PI/2 on the y-down canvas). The tail is tilted by _angle to one side and the head
            // to the other.
            if (headSite.getFigure() == tailSite.getFigure()) {
                tailSite.setNormal(-Math.PI/2 + _angle);
                headSite.setNormal(-Math.PI/2 - _angle);
                Point2D tailPoint = tailSite.getPoint();
                Point2D headPoint = headSite.getPoint();

                if (getHeadEnd() != null) {
                    // The arrowhead points straight down into the state.
                    getHeadEnd().setNormal(-Math.PI/2);
                    getHeadEnd().setOrigin(headSite.getPoint().getX(),
                                          headSite.getPoint().getY());
                    getHeadEnd().getConnection(headSite.getPoint());
                }
                
                // Create a rectangle above the state to draw in an arc
                Rectangle2D arcBounds = new Rectangle2D.Double(
                    headSite.getPoint().getX(),
                    headSite.getPoint().getY() - 50.0,
                    tailSite.getPoint().getX() - headSite.getPoint().getX(),
                    100.0);
                // The bounds run from the head x to the tail x and are 100 high, centered on the
                // head's y. The upper half of that ellipse (0 to 180 degrees) therefore rises 50
                // above the sites.
                _arc.setArc(arcBounds, 0.0, 180.0, Arc2D.OPEN);

                if (getLabelFigure() != null) {
                    LabelFigure label = getLabelFigure();
                    Rectangle2D bounds = label.getBounds();
                    // The label sits 50 above the head point, at the top of the loop. Its x is
                    // shifted from the head point by half the head-to-tail gap and half the label
                    // width.
                    double x = headPoint.getX() 
                        + (headPoint.getX() - tailPoint.getX())/2
                        + bounds.getWidth()/2;
                    double y = headPoint.getY() - 50;
                    label.translateForce(new Point2D.Double(x, y));
                    label.autoAnchor(getPaintedPath().shape);
                }
                repaint();
                // The self-loop places its own label, so the repositionLabel call at the end is
                // skipped. _headPt and _tailPt are not updated on this path.
                return;
            } 
            else {
                // Direction of the vector from the tail center
                // to the head center
                double x = headCenter.getX()-tailCenter.getX();
                double y = headCenter.getY()-tailCenter.getY();    
                // gamma is measured on the y-down canvas, so positive angles turn clockwise on
                // screen.
                double gamma = Math.atan2(y,x); //dir. of vector on map

                //Angle of arc and direction of vector from start to finish
                double alpha = _angle;
                // beta is the complement of alpha. The arc's center lies on the chord's
                // perpendicular bisector, dx*tan(beta) away from the chord.
                double beta = 90*Math.PI/180 - alpha;

                //Normal at start and end are directed down from center
                tailSite.setNormal(gamma + alpha);
                // Both normals are turned by alpha, to the same side, from the center line: the
                // tail from gamma and the head from gamma - PI.
                headSite.setNormal(gamma - alpha - Math.PI);
                //Update connection locs
                if (currentContext != null) {
                    // The sites moved when their normals changed, so their points are read again.
                    tailPt = tailSite.getPoint(currentContext);
                    headPt = headSite.getPoint(currentContext);
                } else {
                    tailPt = tailSite.getPoint();
                    headPt = headSite.getPoint();
                }
                //Calculate vectors for head end
                x = headPt.getX()-tailPt.getX();
                y = headPt.getY()-tailPt.getY();    
                gamma = Math.atan2(y,x); //dir. of line from start to end
               
                if (getHeadEnd() != null) {
                    // Both ends are turned by alpha from the chord, following the arc where it
                    // meets each site.
                    getHeadEnd().setNormal(gamma - alpha - Math.PI);
                    getHeadEnd().setOrigin(headPt.getX(),
                                           headPt.getY());
                    getHeadEnd().getConnection(headPt);
                }
                if (getTailEnd() != null) {
                    getTailEnd().setNormal(gamma - alpha);
                    getTailEnd().setOrigin(tailPt.getX(),
                                           tailPt.getY());
                    getTailEnd().getConnection(tailPt);
                }
                
                //
                //Now calculate new values for the ARC
                //

                //Vector useful for calculating center
                x = headPt.getX()-tailPt.getX();
                y = headPt.getY()-tailPt.getY();    
                gamma = Math.atan2(y,x); //dir. of line from start to end

                //Half the length of the line from start to finish
                double dx = Math.sqrt(x*x + y*y)/2;
                //Offset of the center along the perpendicular bisector
                double dy = -dx*Math.tan(beta);
            
                // This rotates the chord-frame offset (dx, dy) by gamma to get the center's offset
                // from the tail point.
                double dxdash = dx*Math.cos(gamma) - dy*Math.sin(gamma);
                double dydash = dx*Math.sin(gamma) + dy*Math.cos(gamma);

                //Calculate center of arc
                double centerX = tailPt.getX() + dxdash;
                double centerY = tailPt.getY() + dydash;
                // Example with alpha = PI/10: beta = 72 degrees and tan(beta) ≈ 3.078. A chord of
                // 100 gives dx = 50, dy ≈ -153.9 and radius ≈ 161.8, and 2*161.8*sin(18°) ≈ 100,
                // so the chord spans exactly 2*alpha of the circle.
                double radius = Math.sqrt(dx*dx+dy*dy);
                //Update center and radius
                _centerX = centerX;
                // These values are kept for repositionLabel, which places the label at the arc's
                // midpoint.
                _centerY = centerY;
                _radius = radius;

                //Draw an arc of angle 2*alpha, starting at start
                _startAngle = (3*Math.PI/2 - alpha - gamma);
                // Arc2D angles run counterclockwise with y up, so the canvas angle gamma is
                // subtracted. A negative _angle turns the start half a turn and also gives a
                // negative, clockwise extent below.
                if (_angle < 0) {
                    _startAngle += Math.PI;
                }
                // Arc2D takes degrees, so the radians are converted here. The extent 2*alpha is 36
                // degrees at the default angle.
                _arc.setArcByCenter
                    (centerX, centerY, radius, _startAngle/Math.PI*180,
                     2*alpha/Math.PI*180, Arc2D.OPEN);
            }
        }

        // Handle the case where we have to draw a line
        else {
            // A line cannot join a state to itself. setIsArc(true) re-routes as an arc by itself,
            // so this call only returns.
            if (headSite.getFigure() == tailSite.getFigure()) {
                setIsArc(true);
                return;
            }

            // Find slope from start state to end state
            double x = headCenter.getX()-tailCenter.getX();
            double y = headCenter.getY()-tailCenter.getY();
            double angle = Math.atan2(y,x);
            
            // Normal at start and end are directed down from center
            tailSite.setNormal(angle);
            // The tail faces the head and the head faces back, so both sites land on the facing
            // sides of the two states.
            headSite.setNormal(angle-Math.PI);
            
            // Update all connection locs
            if (currentContext != null) {
                tailPt = tailSite.getPoint(currentContext);
                headPt = headSite.getPoint(currentContext);
            } else {
                tailPt = tailSite.getPoint();
                headPt = headSite.getPoint();
            }

            // These are stored only here; repositionLabel reads them for the straight case.
            _headPt = headPt;
            _tailPt = tailPt;

            // Calculate vectors for head end
            x = headPt.getX()-tailPt.getX();
            y = headPt.getY()-tailPt.getY();
            angle = Math.atan2(y,x);
            if (getHeadEnd() != null) {
                // The head end's normal points back toward the tail.
                getHeadEnd().setNormal(angle+Math.PI);
                getHeadEnd().setOrigin(headPt.getX(),
                                       headPt.getY());
                getHeadEnd().getConnection(headPt);
            }
            if (getTailEnd() != null) {
                getTailEnd().setNormal(angle);
                getTailEnd().setOrigin(tailPt.getX(),
                                       tailPt.getY());
                getTailEnd().getConnection(tailPt);
            }
            ((Line2D)getPaintedPath().shape).setLine(tailPt, headPt);
        }
        
        // This is reached for two-state arcs and lines; the self-loop branch has already returned.
        repositionLabel();
        repaint();
    }


    /**
     * Set the angle that this connector makes with the baseline
     * and begins to be drawn
     */
    public void setAngle(double angle) {
        // This only stores the angle. Nothing is re-routed until route is called.
        _angle = angle;
    }

    /**
     * This method is called in order to move this connector
     * after it has been created. It is overridden here because
     * this connector uses two different visual representations
     * (Line2D and Arc2D) and the one in use needs to be translated
     */
    public void translate(double x, double y) {
        Rectangle2D bounds = _arc.getBounds();
        repaint();
        if (_isArc) {
            _arc.setFrame(bounds.getX() + x, bounds.getY() + y,
                           bounds.getWidth(), bounds.getHeight());
        } else {
            // Given the _isArc invariant, the painted shape is _line here.
            Line2D line = (Line2D)getPaintedPath().shape;
            line.setLine(line.getX1() + x, line.getY1() + y,
                         line.getX2() + x, line.getY2() + y);
        }
        repaint();
    }

    /**
     * Set whether or not this transition connects two states that
     * have already been connected before. The argument determines
     * whether or not this connector should be drawn as an arc of
     * a straight line
     */
    public void setIsArc(boolean isArc) {
        // _isArc is set before route is called, so route takes the branch for the new mode.
        // Calling with the current mode does nothing.
        if (isArc != _isArc) {
            _isArc = isArc;
            repaint();
            
            // Update graphics
            if (isArc) {
                // The painted shape is swapped together with the flag, so it is _arc exactly when
                // _isArc is true.
                getPaintedPath().shape = _arc;
            }
            else {
                getPaintedPath().shape = _line;
            }
            route();
        }
    }

    /**
     * Over-ridden to call repositionLabel
     */
    public void setLabel(String label) {
        // Route first so _headPt and _tailPt are current for repositionLabel. The second route
        // places the label again, including the self-loop case.
        route();
        super.setLabel(label);
        repositionLabel();
        route();
    }



    
    
    /************* Animator methods and classes *************/

    /** 
     * Get the animation path for the transition. This is a Composite
     * of LineAnimationPaths and a PathIteratorAnimationPath: a line
     * from the center of the tail state to the tail site, the path of
     * the connector itself, and a line from the head site to the
     * center of the head state
     */
    public AnimationPath getAnimationPath () {
        
        //These will keep track of which arc we are dealing with
        AnimationPath paths[] = new AnimationPath[3];
        
        // Both sites must be on StateFigures: the casts fail otherwise, and a null figure throws
        // at getEllipseBounds.
        StateFigure startFigure = (StateFigure)getTailSite().getFigure();
        StateFigure endFigure = (StateFigure)getHeadSite().getFigure();
       
        //Get the starting point (this should be the same as the curve's) 
        Rectangle2D bounds = startFigure.getEllipseBounds();
        Point2D startPoint = new Point2D.Double(bounds.getCenterX(), bounds.getCenterY());
        
        //Get the ending point of the line segment
        Point2D endPoint = getTailSite().getPoint();
        
        //Make a line animation path and put it in
        paths[0] = new LineAnimationPath(startPoint, endPoint);
      
        //Add the path of the connector
        PathIterator pathIterator = getShape().getPathIterator(null, 1.0);
        // Flatness 1.0 turns the arc's curves into line segments at most 1 unit off the true
        // shape.
        paths[1] = new PathIteratorAnimationPath(pathIterator);
        
        //Now get the path from the head site to the center of the state
        //and put it in
        bounds = endFigure.getEllipseBounds();
        // This point is read without a transform context, unlike in route.
        startPoint = getHeadSite().getPoint();
        endPoint = new Point2D.Double(bounds.getCenterX(), bounds.getCenterY());
        paths[2] = new LineAnimationPath(startPoint, endPoint);

        // The segments play in order: tail center to tail site, along the connector, then head
        // site to head center.
        return new CompositeAnimationPath(paths);
    }
}
