package com.callenor.f1.backingbean;

/**
 * Mark Interface for Backing-Bean
 *
 */
public interface IBKBPage{
}
