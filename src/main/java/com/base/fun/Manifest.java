/*
 * Holds a single permission name string under a nested permission class.
 */
package com.base.fun;

public final class Manifest {
    
    public static final class permission {
        public static final String JPUSH_MESSAGE = 
                "com.bbxc.czplan.permission.JPUSH_MESSAGE";
        
    }
}
