package com.solviza.packaging.platform.common;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
  * <p>This class implements a dynamic array of objects.</p>
  * <p>The vector is not synchronized; its methods should only be 
  * called from the same thread. It also serves as its own
  * enumeration.</p>
  */

public class ObjectVector implements Enumeration
{
   /**
      * The buffer in which this vector's data is stored.  The data appears in positions 0 
      * through size-1.  The capacity of this vector is dynamically adjusted as necessary.<p>
      * Any elements with an index greater than <code>size</code> may or may not have a null value.
     */
    protected Object elements[];

    /**
      * The number of active elements in this vector (valid data begins at index 0 and ends at
      * index equal to size-1.  This value is never greater than the capacity of this vector.
     */
    protected int size;

    /**
      * The amount by which the capacity of the vector is automatically incremented.  It is
      * added to the size when the capacity needs to be increased.<p>
      * If the capacityIncrement is less than or equal to zero, then the size of the vector
      * doubles when its capacity needs to be increased.
     */
    protected int capacityIncrement;

   /**
    * Cursor for the enumeration this vector serves as. It is shared by every caller of elements(),
    * so only one enumeration can run at a time, and elements() restarts it.
    */
   int index = 0;

    /**
      * Creates a vector with the specified initial capacity and capacity increment.<br>
      * Behavior when <code>initialCapacity</code> and/or <code>capacityIncrement</code> is
      * not a positive integer is undefined.
      *
      * @param initialCapacity   the initial capacity
      * @param capacityIncrement how much the vector grows when it reaches capacity
      * @exception IllegalArgumentException if <code>initialCapacity</code>
      *        is negative.
     */
   public ObjectVector(int initialCapacity, int capacityIncrement)
   {
      super();
      if (initialCapacity < 0)
      {
         throw new IllegalArgumentException("Illegal Capacity: " + initialCapacity);
      }
      this.elements = new Object [initialCapacity];
      this.capacityIncrement = capacityIncrement;
   }
   
    /**
      * Creates an empty vector of the specified initial capacity, with capacity increment equal 
      * to 0 (doubles).
      *
      * @param initialCapacity   the initial capacity
      * @exception IllegalArgumentException if <code>initialCapacity</code>
      *        is negative.
     */
   public ObjectVector(int initialCapacity)
   {
      this(initialCapacity, 0);
   }
   
    /**
      * Creates an empty vector of initial size equal to 10 and capacity increment equal to 
      * 0 (doubles).
     */
   public ObjectVector()
   {
      this(10);
   }
     
    /**
      * Copies the values of elements in this vector into an array of objects.
      *
      * @param anArray  the array where the values of the vector are copied.  Note that
      *                 the array must be sized big enough to store all values in this
      *                 vector, otherwise <code>IndexOutOfBoundsException</code> is thrown.
      * @exception  IndexOutOfBoundsException  if <code>anArray</code> if not sized big
      *             enough.
      * @exception  ArrayStoreException if the types in <code>anArray</code> are not objects.
      * @exception  NullPointerException if <code>anArray</code> is null.
     */
    public void copyInto(Object[] anArray)
    {
       int n = size;
       // Copies from the last index down, so when anArray is too short the first write throws and
       // nothing is copied.
       while (n-- > 0)
       {
          anArray[n] = elements[n];
       }
    }
    
    /**
      * Trims this vector so that the array's size is equal to the current size of the vector.
     */
    public void trimToSize()
    {
       int oldCapacity = elements.length;
       if (size < oldCapacity)
       {
          Object[] aux = elements;
          // May leave a zero-length array; grow still works from that because it falls back to
          // minimumCapacity.
          elements = new Object [size];
          System.arraycopy(aux, 0, elements, 0, size);
       }
    }

    /**
      * Increases the current capacity of the vector to ensure that it can hold at least 
      * the number of components specified by the <code>minimumCapacity</code> parameter. If
      * the current capacity of the vector is already greater than or equal to this size, then
      * this method does nothing.<br>
      * If the <code>minimumCapacity</code> requested is greater than the current capacity,
      * and the capacity increment is &lt;= 0, then the current capacity doubles.<br>
      * If the <code>minimumCapacity</code> requested is greater than the current capacity,
      * and the capacity increment is &gt; 0, then the vector's current capacity is incremented 
      * by the capacity increment.<br>
      * If the new capacity is still less than <code>minimumCapacity</code>, the capacity
      * becomes <code>minimumCapacity</code>.
      * 
      * @param minimumCapacity Minimum capacity requested for this vector.
     */
    public void ensureCapacity(int minimumCapacity)
    {
       if (minimumCapacity > elements.length) grow(minimumCapacity);
    }

   private void grow(int minimumCapacity)
   {
      int oldCapacity = elements.length;
      Object [] aux = elements;
      // Doubling a capacity of 0 gives 0, which the check below raises to minimumCapacity. From
      // capacity 10, increment 0 grows to 20 and increment 5 to 15; from capacity 0, adding one
      // element grows to 1.
      int newCapacity = (capacityIncrement <= 0) ? (oldCapacity * 2) :
                                                   (oldCapacity + capacityIncrement);
      if (newCapacity < minimumCapacity)
      {
         newCapacity = minimumCapacity;
      }
      elements = new Object [newCapacity];
      // Only the first size slots are copied; the rest of the new array starts null.
      System.arraycopy(aux, 0, elements, 0, size);
    }

    /**
      * Sets the size of this vector. If the new size is less than the current size, elements
      * with index above new size are discarded. If the new size is greater than the current size,
      * enough elements with a null value are added to the vector to get to the specified size.
      *
      * @param newSize the new size of the vector
     */
    public void setSize(int newSize)
    {
       // In the case of growing, we must zero out the space between the
       // old size and the new size
       if ((newSize > size) && (newSize > elements.length))
       {
          // The array from grow is already null past the old size.
          grow(newSize);
       }
       else
       {
          // Growing within the current capacity clears nothing; it relies on the removal methods
          // here nulling every slot they vacate.
          for (int i=newSize; i < size; i++)
          {
             elements[i] = null;
          }
       }
       size = newSize;
    }

    /**
      * Returns the number of elements this vector can store before needing to be reallocated
      * in memory.
      *
      * @return number of elements this vector can store.
     */
    public int capacity()
    {
       return elements.length;
    }

    /**
      * Returns the number of elements in this vector.
     */
    public int size()
    {
       return size;
    }

    /**
      * Returns true if this vector is empty.
     */
    public boolean isEmpty()
    {
       return (size == 0);
    }
    
    /**
      * Resets the enumeration to the first element and returns this vector
      * as the enumeration.
     */
    public Enumeration elements()
    {
      index = 0;
      return this;
   }
   
    /**
      * Returns true if this vector contains the specified object.
      *
      * @param elem an object
     */
   public boolean contains(Object elem)
   {
      return (indexOfFrom(elem, 0) >= 0);
   }
    
    /**
      * Returns the index of the first occurrence of the specified object in this
      * vector starting from index 0.
      *
      * @param elem an object.
      * @return  the index of the first occurrence of the specified object in the vector
      *          or -1 if the vector does not contain the specified object.
     */
   public int indexOf(Object elem)
   {
      return (indexOfFrom(elem, 0));
   }

    /**
      * Returns the index of the first occurrence of the specified object
      * in this vector, searching forwards from start, or -1 if the object
      * is not found. The object is checked for equality using the <code>equals()</code> method.
      *
      * @param elem an object.
      * @param start the non-negative index where the search begins.
      * @return  the index of the first occurrence of the specified object
      *          or -1 if the object is not found.
      * @exception  IndexOutOfBoundsException if <code>start</code> is
      *             negative.
      * @see        Object#equals(Object)
     */
   public int indexOfFrom(Object elem, int start)
   {
      // null is matched by identity and any other object with its own equals, so equals is never
      // called on a null receiver.
      if (elem == null)
      {
         for (int i=start; i < size; i++)
         {
            if (elements[i] == null) return i;
         }
      }
      else
      {
         for (int i=start; i < size; i++)
         {
            if (elem.equals(elements[i])) return i;
         }
      }
      return -1;
   }

    /**
      * Returns the index of the last occurrence of the specified object in
      * this vector. The vector is searched backwards from index size-1, or -1
      * if the object is not found. The object is checked for equality
      * using the <code>equals()</code> method.
      *
      * @param elem an object.
      * @return  the index of the last occurrence of the specified object
      *          or -1 if the object is not found.
     */
   public int lastIndexOf(Object elem)
   {
      // On an empty vector this starts at -1, which passes the size check and returns -1 without
      // searching.
      return lastIndexOfFrom(elem, size-1);
   }

    /**
      * Returns the index of the last occurrence of the specified object in this
      * vector, searching backwards from <code>index</code>, or returns -1 if the
      * object is not found. The object is checked for equality using
      * <code>equals()</code> method.
      *
      * @param elem an object.
      * @param index the index where the search begins.
      * @return  the index of the last occurrence of the specified object
      *          or -1 if the object is not found.
      * @exception  IndexOutOfBoundsException if <code>index</code> is
      *             greater or equal to the current size.
     */
   public int lastIndexOfFrom(Object elem, int index)
   {
      // Only the upper bound is checked; a negative index skips both loops and returns -1.
      if (index >= size)
      {
         throw new IndexOutOfBoundsException(index + " >= "+ size);
      }
      if (elem == null)
      {
         for (int i = index; i >= 0; i--)
         {
            if (elements[i] == null) return i;
         }
      }
      else
      {
         for (int i = index; i >= 0; i--)
         {
            if (elem.equals(elements[i])) return i;
         }
      }
      return -1;
   }

   
    /**
      * Returns the element at the indicated position in the vector.
      *
      * @param position an index into the vector.
      * @return  an object's reference.
      * @exception ArrayIndexOutOfBoundsException If <code>position</code> is less
      *            than 0 or greater than or equal to the current size of the vector.
     */
    public Object elementAt(int position)
    {
       // The array can be longer than size, so the upper bound is checked against size rather than
       // left to the array.
       if (position >= size)
       {
          throw new ArrayIndexOutOfBoundsException(position + " >= "+ size);
       }
       try
       {
          return elements[position];
       }
       catch (ArrayIndexOutOfBoundsException e)
       {
          // A negative position surfaces from the array access and is rethrown with its own
          // message.
          throw new ArrayIndexOutOfBoundsException(position+" < 0");
       }
    }
    
    /**
      *  Returns the first element in this vector.
      *
      * @return an object.
      * @exception NoSuchElementException If the vector is empty
     */
   public Object firstElement()
    {
      if (size == 0)
      {
      throw new NoSuchElementException();
      }
      return elements[0];
    }

    /**
      *  Returns the last element in this vector.
      *
      * @return an object.
      * @exception NoSuchElementException If the vector is empty
     */
   public Object lastElement()
    {
      if (size == 0)
      {
      throw new NoSuchElementException();
      }
      return elements[size - 1];
    }
   
    /**
      *  Sets the the object at the <code>position</code> in this vector to be 
      *  the one specified as <code>element</code>.  Any previous value of the
      *  object previously at the specified position is lost.<br>
      *  The index for this operation must be a positive integer between 0 
      *  and <code>size-1</code>, where <code>size</code> is the number of 
      *  components in this vector.
      *
      * @param element the desired object.
      * @param position an index into the vector.
      * @exception ArrayIndexOutOfBoundsException If <code>position</code> is 
      *            greater than or equal to the current size of the vector.
     */
    public void setElementAt(Object element, int position)
    {
       // A negative position is rejected only by the array access itself.
       if (position >= size)
       {
          throw new ArrayIndexOutOfBoundsException(position + " >= "+ size);
       }
       else
       {
          elements[position] = element;
       }
    }
    
    /**
      * Deletes the element at the specified position, shifting any subsequent 
      * elements to the left and affecting their indexes.<br>
      * The index for this operation must be a positive integer between 0 and 
      * size-1, where size is the number of components in this vector.
      *
      * @param position an index into the vector.
      * @exception ArrayIndexOutOfBoundsException If <code>position</code> is 
      *            negative or greater than or equal to the current size of the vector.
     */
   public void removeElementAt(int position)
    {
      if (position >= size)
    {
           throw new ArrayIndexOutOfBoundsException(position + " >= "+ size);
        }
      if (position < 0)
      {
        throw new ArrayIndexOutOfBoundsException (position);
      }
      // The number of elements after position. With size 5 and position 1 this is 3, so indexes 2
      // to 4 move down to 1 to 3.
      int j = size - position - 1;
      if (j > 0)
      {
         System.arraycopy(elements, position+1, elements, position, j);
      }
      size--;
      // Clears the vacated last slot so the vector no longer holds a reference to it.
      elements[size] = null;
    }
    
    /**
      *  Inserts the object specified in <code>object</code> as a new element at 
      *  the specified index, shifting the elements at and above that index up one.
      *  The vector's size is increased by one.
      *  The inserted object can have a null value.<br>
      *  The index for this operation must be a positive integer between 0 and the
      *  size of the vector.
      *
      * @param object the desired object.
      * @param position an index into the vector.
      * @exception ArrayIndexOutOfBoundsException If <code>position</code> is greater than the 
      *            the size of the vector.
     */
   public void insertElementAt(Object object, int position)
    {
      int newsize = size + 1;
      // position may equal size, which appends. A negative position is rejected by arraycopy,
      // after any growth.
      if (position >= newsize)
    {
           throw new ArrayIndexOutOfBoundsException(position + " > "+ size);
        } 
            
      if (newsize > elements.length)
    grow(newsize);

      // Source and target overlap; arraycopy copies as if through a temporary array, so shifting
      // up in place loses no element.
      System.arraycopy(elements, position, elements, position + 1, size - position);
      elements[position] = object;
    size++;
    }

    /**
      *  Adds the specified object as the last element of the vector.
      *  The vector's size is increased by 1 and 
      *  The added object can have a null value.<br>
      *
      * @param object the desired object.
     */
   public void addElement(Object object)
    {
      int newsize = size + 1;
      if (newsize > elements.length)
         grow(newsize);
      elements[size++] = object;
    }
    
    /**
      *  Removes the first occurrence of the specified object from the vector. 
      * 
      * @param object the desired object.
      * @return <code>true</code> if the element is found and removed successfully, <code>false</code> otherwise.
     */
   public boolean removeElement(Object object)
   {
      // Removes only the first match, using the same equality as indexOf.
      int i = indexOf(object);
      if (i >= 0)
      {
         removeElementAt(i);
         return true;
      }
      return false;
   }

    /**
      * Removes all objects from the vector (sets all values to null) and resets the size.
     */
    public void removeAllElements()
    {
       // Let gc do its work
       for (int i = 0; i < size; i++)
       {
          elements[i] = null;
       }
       // The capacity is kept; only the references are dropped.
       size = 0;
    }

    /**
      * Returns a string that displays and identifies this object's properties.
      * @return a String representation of this object
     */
   public String toString()
    {
      // For an empty vector maxIndex is -1, the loop does not run and the result is "[]".
      int maxIndex = size() - 1;
      StringBuffer buf = new StringBuffer();

      buf.append("[");
      for (int i = 0; i <= maxIndex; i++)
      {
        buf.append(elements[i]);
        if (i < maxIndex)
        {
          buf.append(", ");
        }
      }
      buf.append("]");
      return buf.toString();
    }
    
   /**
    * Reads the live size and array, so changes made to the vector during an enumeration change
    * what it yields.
    */
   public boolean hasMoreElements()
   {
      if (index < size)
         return true;
      else
         return false;
   }

   public Object nextElement()
   {
      // No bounds check is made here; callers must check hasMoreElements first.
      return(elements[index++]);
   }
}
