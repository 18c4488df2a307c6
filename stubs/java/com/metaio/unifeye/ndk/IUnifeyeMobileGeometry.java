// Stand-in for the AR SDK (no registry serves it): a loaded geometry as plain state; nothing is drawn or played.
package com.metaio.unifeye.ndk;

/**
 * Stores settings in plain fields, with no rendering or playback; concat and hasAlpha are ignored,
 * so each move replaces the stored vector, and play counts only when a movie texture is set.
 */
public class IUnifeyeMobileGeometry {
	public final String path;
	private int cos = 0;
	private boolean visible = false;
	public Vector3d translation = new Vector3d(0, 0, 0);
	public Vector3d scale = new Vector3d(1, 1, 1);
	public Vector3d rotation = new Vector3d(0, 0, 0);
	public String texture;
	public String movieTexture;
	public boolean movieLoop;
	public boolean moviePlaying = false;
	public String animation;
	public boolean animationLoop;
	public boolean animationPaused = false;
	public float animationSpeed;

	public IUnifeyeMobileGeometry(String path) {
		this.path = path;
	}

	public int getCos() {
		return cos;
	}

	public void setCos(int cos) {
		this.cos = cos;
	}

	public boolean getIsVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setMoveTranslation(Vector3d translation, boolean concat) {
		this.translation = translation;
	}

	public void setMoveScale(Vector3d scale, boolean concat) {
		this.scale = scale;
	}

	public void setMoveRotation(Vector3d rotation, boolean concat) {
		this.rotation = rotation;
	}

	public void setTexture(String texture) {
		this.texture = texture;
	}

	public void setMovieTexture(String movie, boolean loop, boolean hasAlpha) {
		movieTexture = movie;
		movieLoop = loop;
		moviePlaying = false;
	}

	public void playMovieTexture() {
		moviePlaying = movieTexture != null;
	}

	public void pauseMovieTexture() {
		moviePlaying = false;
	}

	public void stopMovieTexture() {
		moviePlaying = false;
	}

	public void removeMovieTexture() {
		movieTexture = null;
		moviePlaying = false;
	}

	public void startAnimation(String name, boolean loop) {
		animation = name;
		animationLoop = loop;
		animationPaused = false;
	}

	public void pauseAnimation(boolean pause) {
		animationPaused = pause;
	}

	public void setAnimationSpeed(float fps) {
		animationSpeed = fps;
	}
}
