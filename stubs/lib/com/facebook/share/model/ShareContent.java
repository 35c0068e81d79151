/* Stand-in for the Facebook SDK's ShareContent, plain (see ..widget.ShareDialog): the base type of shared content. */
package com.facebook.share.model;

public abstract class ShareContent {
}
