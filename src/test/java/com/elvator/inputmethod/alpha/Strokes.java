package com.elvator.inputmethod.alpha;

import com.elvator.inputmethod.ExampleHost;
import java.util.ArrayList;
import java.util.List;

/** Touches that slide through the given points (x, y pairs) in steps of at most 10 px. */
final class Strokes {

	private Strokes() {
	}

	/**
	 * At least ten points, so that no mode takes the stroke for a quick tap: the modes time taps
	 * with System.currentTimeMillis, which Robolectric does not advance.
	 */
	static void slide(ExampleHost host, float... points) {
		List<Float> path = new ArrayList<>();
		path.add(points[0]);
		path.add(points[1]);
		for (int i = 2; i < points.length; i += 2) {
			float dx = points[i] - points[i - 2], dy = points[i + 1] - points[i - 1];
			int steps = Math.max(1, (int) Math.ceil(Math.max(Math.abs(dx), Math.abs(dy)) / 10));
			for (int s = 1; s <= steps; s++) {
				path.add(points[i - 2] + dx * s / steps);
				path.add(points[i - 1] + dy * s / steps);
			}
		}
		while (path.size() < 20) {
			path.add(path.get(path.size() - 2));
			path.add(path.get(path.size() - 2));
		}
		float[] all = new float[path.size()];
		for (int i = 0; i < all.length; i++) {
			all[i] = path.get(i);
		}
		host.stroke(20, all);
	}
}
