// Stand-in for ShareSDK (cn.sharesdk): only the members this app calls. Nothing is signed in or sent.
package cn.sharesdk.framework.authorize;

/** Hook class for customising the sign-in page; this stand-in has no sign-in page. */
public class AuthorizeAdapter {
	public void onCreate() {
	}
}
