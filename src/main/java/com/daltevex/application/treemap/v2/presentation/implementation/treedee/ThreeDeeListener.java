/*
 * Callback that TreeDeeModel calls when its tree map model is set or changes.
 */
package com.daltevex.application.treemap.v2.presentation.implementation.treedee;

public interface ThreeDeeListener {
    void modelChanged();
}
