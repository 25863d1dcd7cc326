// Stands in for the host's HTTP exception listener: true means handled, so no failure event follows.
package com.torbedor.net;

public interface OnHttpExceptionListener {
    boolean onHttpException(AbsHttpChannel channel, Throwable t);
}
