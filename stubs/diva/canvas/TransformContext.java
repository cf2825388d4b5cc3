/* Stands in for the Diva canvas library, which no registry serves: written from this project's calls. */
package diva.canvas;

/**
 * The coordinate system of a component. The canvas is never zoomed, so there is none to keep and
 * components report null.
 */
public class TransformContext {
}
