/*
 * Two context kinds, each carrying an int code: _2D is 0 and _3D is 1.
 */
package io.dcloud.canvas;

     public enum Spec$ContextType {
        _2D(0),
        _3D(1);

        public int value;

        Spec$ContextType(int value) {
            this.value = value;
        }

        public int value() {
            return this.value;
        }
    }
