/**
 * Adds no members; all behaviour comes unchanged from SequenceRunner.
 */
public final class EmptyView extends SequenceRunner {
}
