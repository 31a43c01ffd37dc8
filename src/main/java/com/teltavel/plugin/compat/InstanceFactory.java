/*
 * Each create call returns a new empty ObjectHolder; the constructor ignores its argument.
 */
package com.teltavel.plugin.compat;

class InstanceFactory implements Factory {
    InstanceFactory(ObjectCreatorFactory factory){
    }

    @Override
    public Object create() {
        return new ObjectHolder<>();
    }
}
