package com.taltavik.collision;

/**
 * Rectangle Collider with offsets to its position
 * supposes ((left, bottom), (right, bottom), (right, top), (left, top))
 */
public class OffsetBoxCollider extends BoxCollider {
	/**
	 * {left, bottom, right, top}
	 */
	private float[] offsets;

	public OffsetBoxCollider (Actor owner, float[] offsets) {
		super(owner);
		// Works on a copy, so later changes to the caller's array do not move the box. The array
		// needs at least four entries.
		normalizeOffsets(offsets);
	}

	private void normalizeOffsets (float[] offsets) {
		// copy the given offsets
		this.offsets = new float[offsets.length];
		for (int i = 0; i < this.offsets.length; i++) {
			this.offsets[i] = offsets[i];
		}

		/// fix offset values if user did not properly added them
		if (this.offsets[2] < this.offsets[0]) {
			float a = this.offsets[0];
			this.offsets[0] = this.offsets[2];
			this.offsets[2] = a;
		}

		if (this.offsets[1] > this.offsets[3]) {
			float a = this.offsets[1];
			this.offsets[1] = this.offsets[3];
			this.offsets[3] = a;
		}

	}

	@Override
	public void update () {
		// Edges come from position plus offsets only. Animator size and scale are ignored, but
		// resize still applies.
		right = (int)(owner.position.x + offsets[2]);
		left = (int)(owner.position.x + offsets[0]);
		top = (int)(owner.position.y + offsets[3]);
		bottom = (int)(owner.position.y + offsets[1]);
		resize(owner.rowIndex, owner.colIndex);

	}
}
