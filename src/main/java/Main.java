/**
 * Declares the entry class as a GameCanvas2 that adds no members of its own.
 */
public class Main extends GameCanvas2 {
}
