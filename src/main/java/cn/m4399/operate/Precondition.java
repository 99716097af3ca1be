/*
 * A single-method check that answers true or false for a value, so a rule can be handed around as
 * an object.
 */
package cn.m4399.operate;

/**
 * A test on one value, e.g. whether a reported code counts as a failure.
 */
public interface Precondition<T> {

    boolean test(T value);
}
