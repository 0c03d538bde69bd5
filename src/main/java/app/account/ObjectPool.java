/*
 * Fixed-capacity stack of reusable objects: acquire pops the most recently released item, or
 * returns null when the pool is empty, and release pushes items until the array is full.
 */
package app.account;

final class ObjectPool {
    interface Pool<T> {
        T acquire();

        boolean release(T instance);

        void releaseAll(T[] elements, int size);
    }

    static class SimplePool<T> implements Pool<T> {
        private final Object[] items;

        private int size;

        SimplePool(int maxSize) {
            if (maxSize <= 0) {
                throw new IllegalArgumentException("The max pool size must be > 0");
            }
            this.items = new Object[maxSize];
        }

        @Override
        public T acquire() {
            T instance = null;
            if (size > 0) {
                int lastPooledIndex = size - 1;
                instance = (T) items[lastPooledIndex];
                // Clearing the slot keeps the pool from holding a reference to an object it has
                // handed out.
                items[lastPooledIndex] = null;
                size--;
            }
            return instance;
        }

        @Override
        public boolean release(T instance) {
            boolean released = false;
            if (size < items.length) {
                items[size] = instance;
                size++;
                released = true;
            }
            return released;
        }

        @Override
        public void releaseAll(T[] elements, int size) {
            // Only the first min(size, elements.length) entries are offered, and any that meet a
            // full pool are dropped without notice; for example, a pool of capacity 2 holding one
            // item stores only the first of three released elements.
            int elementSize = size;
            if (elementSize > elements.length) {
                elementSize = elements.length;
            }
            for (int i = 0; i < elementSize; i++) {
                T element = elements[i];
                if (this.size < items.length) {
                    items[this.size] = element;
                    this.size++;
                }
            }
        }
    }
}
