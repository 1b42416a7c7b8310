/**
 * Singly linked node that pairs a command buffer with the slot table it fills.
 */
final class CommandNode {
	CommandNode next;
	CommandBuffer commands;
	SlotTable slots;
}
