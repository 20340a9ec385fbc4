/*
 * Stand-in for the afinal library's AjaxCallBack: what FinalHttp reports for one request, always on
 * the main looper. Callers subclass it anonymously and override what they need; the defaults do
 * nothing.
 */
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

	private boolean progress = false;
	private int rate = 1000;

	/**
	 * progress true asks for onLoading calls while a download runs, at most one each rate
	 * milliseconds (and one at the end). Returns this, so it can follow an anonymous subclass.
	 */
	public AjaxCallBack<T> progress(boolean progress, int rate) {
		this.progress = progress;
		this.rate = rate;
		return this;
	}

	public boolean isProgress() {
		return progress;
	}

	public int getRate() {
		return rate;
	}

	/**
	 * count is the whole length (-1 when the server does not tell it), current the bytes so far.
	 */
	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t) {
	}

	/**
	 * errorNo is the HTTP status of a reply of 400 or more, or 0 when no reply came.
	 */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
