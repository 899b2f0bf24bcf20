/*
 * Holds permission name strings as public constants, grouped under a nested permission class, for
 * code that declares or requests them.
 */
package com.lanroren.rsa.common.infiniti;

/**
 * Accessor class for package Manifest.
 */

public final class Manifest {
   public static final class permission {
     public static final String C2D_MESSAGE="com.lanroren.rsa.common.infiniti.permission.C2D_MESSAGE";
     public static final String MAPS_RECEIVE="com.lanroren.rsa.common.infiniti.MAPS_RECEIVE";
   }
}
