package com.norvavel.ule.common.data.wrapper;

/**
 * A value object that httptaskresult.Cast2VO builds from a parsed result.
 */
public interface ResultViewModle {
}
