package com.galrotor.management.util;

/**
 * A doubly-linked list whose nodes are exposed to callers, so that nodes can
 * be added, tested for membership and removed directly.
 */
public class OpenLinkedList {
	/**
	 * An element in an OpenLinkedList.
	 */
	public static class Node {
		/**
		 * Set when the node is added and cleared when removed, so a node is only ever unlinked
		 * through the list that added it.
		 */
		private OpenLinkedList owner;
		private Node last;
		private Node next;
		private Object value;

		/**
		 * Creates a new Node instance.
		 */
		public Node() {
		}

		/**
		 * Creates a new Node instance.
		 *
		 * @param value
		 *            a payload
		 */
		public Node(Object value) {
			setValue(value);
		}

		/**
		 * Gets the node before this node.
		 *
		 * @return the node before this one or <b>null</b> if there is none
		 */
		public Node getLast() {
			return last;
		}

		/**
		 * Gets the node after this node.
		 *
		 * @return the node after this one or <b>null</b> if there is none
		 */
		public Node getNext() {
			return next;
		}

		/**
		 * Gets the node's payload.
		 *
		 * @return the payload
		 */
		public Object getValue() {
			return value;
		}

		/**
		 * Sets the node's payload.
		 *
		 * @param value
		 *            the new payload
		 */
		public void setValue(Object value) {
			this.value = value;
		}

		@Override
		public String toString() {
			return "<Node value=" + value + ">";
		}
	}

	private Node head;
	private Node tail;

	/**
	 * Creates a new OpenLinkedList instance.
	 */
	public OpenLinkedList() {
	}

	/**
	 * Adds a node to the start of the list.
	 */
	public void prependNode(Node node) {
		// The node's own links are not reset, so a node must not be added while it is still linked
		// into a list.
		node.owner = this;

		if (head == null) {
			tail = node;
			head = node;
		} else {
			head.last = node;
			node.next = head;
			head = node;
		}
	}

	/**
	 * Adds a node to the end of the list.
	 *
	 * @param node
	 *            the node
	 */
	public void appendNode(Node node) {
		node.owner = this;

		if (tail == null) {
			tail = node;
			head = node;
		} else {
			tail.next = node;
			node.last = tail;
			tail = node;
		}
	}

	/**
	 * Tests whether this list is empty.
	 *
	 * @return <b>true</b> if this list is empty
	 */
	public boolean isEmpty() {
		return (head == null);
	}

	/**
	 * Gets the first node in this list.
	 *
	 * @return the first node or <b>null</b> if the list is empty
	 */
	public Node getFirstNode() {
		return head;
	}

	/**
	 * Gets the last node in this list.
	 *
	 * @return the last node or <b>null</b> if the list is empty
	 */
	public Node getLastNode() {
		return tail;
	}

	/**
	 * Determines whether a particular node is still part of this list.
	 *
	 * @param node
	 *            the node in question
	 * @return <b>true</b> if this list currently contains the node
	 */
	public boolean containsNode(Node node) {
		// A lone node has no neighbours, so membership of a one-element list is told apart by
		// comparing it with head.
		return (node.owner == this)
				&& ((node.last != null) || (node.next != null) || (head == node));
	}

	/**
	 * Removes a node from this list.
	 *
	 * @param node
	 *            the node to remove
	 *
	 * @return <b>true</b> if the node was removed
	 */
	public boolean removeNode(Node node) {
		// A node owned by another list, or by none, is left untouched and reported as not removed.
		if (node.owner == this) {
			boolean isRemoved = false;

			// Each side is relinked separately; a one-element list reaches both else branches and
			// ends with head and tail both null.
			if (node.last != null) {
				node.last.next = node.next;
				isRemoved = true;
			} else if (head == node) {
				head = node.next;
				isRemoved = true;
			}

			if (node.next != null) {
				node.next.last = node.last;
				isRemoved = true;
			} else if (tail == node) {
				tail = node.last;
				isRemoved = true;
			}

			// Links and owner are cleared only on success, so containsNode reports false
			// afterwards and the node can be appended again.
			if (isRemoved) {
				node.owner = null;
				node.last = null;
				node.next = null;
			}

			return isRemoved;
		} else {
			return false;
		}
	}

	@Override
	public String toString() {
		return "<OpenLinkedList head=" + head + " tail=" + tail + ">";
	}
}
