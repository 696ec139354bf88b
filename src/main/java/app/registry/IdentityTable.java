/*
 * Maps keys to values by reference identity, using a fixed array of chained buckets indexed by
 * System.identityHashCode masked to the table size. The bucket array never grows and no entry is
 * ever removed. put either replaces a value in place or prepends a new node to its chain.
 */
package app.registry;

public class IdentityTable<K, V> {

	private final int mask;
	private final Node<K, V>[] buckets;

	public IdentityTable() {
		this(8192);
	}

	public IdentityTable(int size) {
		// The mask acts as a modulo only when size is a power of two. For example, 8192 gives mask
		// 8191, which keeps the low 13 bits of the hash.
		mask = size - 1;
		buckets = new Node[size];
	}

	/**
	 * Scans every bucket linearly to find a key by class name rather than by identity; the first
	 * match found is returned.
	 */
	public Class findClassByName(String name) {
		for (int i = 0; i < buckets.length; i++) {
			Node<K, V> bucket = buckets[i];
			if (bucket != null) {
				for (Node node = bucket; node != null; node = node.next) {
					if ((node.key instanceof Class)) {
						Class c = (Class) node.key;
						if (c.getName().equals(name)) {
							return c;
						}
					}
				}
			}
		}
		return null;
	}

	public final V get(K key) {
		int slot = System.identityHashCode(key) & mask;
		for (Node node = buckets[slot]; node != null; node = node.next) {
			if (key == node.key) {
				return (V) node.value;
			}
		}
		return null;
	}

	/**
	 * Returns true when an existing key's value was replaced, and false when a new node was added.
	 */
	public boolean put(K key, V value) {
		int hash = System.identityHashCode(key);
		int slot = hash & mask;
		for (Node<K, V> node = buckets[slot]; node != null; node = node.next) {
			if (key == node.key) {
				node.value = value;
				return true;
			}
		}
		Node<K, V> node = new Node(key, value, hash, buckets[slot]);
		buckets[slot] = node;
		return false;
	}

	protected static final class Node<K, V> {
		public final K key;
		public V value;
		public final Node<K, V> next;

		public Node(K key, V value, int hash, Node<K, V> next) {
			this.key = key;
			this.value = value;
			this.next = next;
		}
	}
}
