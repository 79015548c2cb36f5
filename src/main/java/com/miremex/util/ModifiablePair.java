/*
 * Mutable generic pair of two values with null-aware value equality and a Pair(first,second) text
 * form; the setters change the fields in place.
 */
package com.miremex.util;

import java.util.Objects;

/**
 * Simple pair
 */
public class ModifiablePair<T, U> {
  private T first;
  private U second;

  public ModifiablePair(T first, U second) {
    super();
    this.first = first;
    this.second = second;
  }

  public T getFirst() {
    return first;
  }

  public U getSecond() {
    return second;
  }

  public void setFirst(T first) {
    this.first = first;
  }

  public void setSecond(U second) {
    this.second = second;
  }

  @Override
  public boolean equals(Object o) {
    // Any ModifiablePair is accepted whatever its type arguments, e.g. (1,null) equals another
    // (1,null).
    if (o == null || !(o instanceof ModifiablePair))
      return false;
    else
      return Objects.equals(first, ((ModifiablePair<?, ?>) o).first)
          && Objects.equals(second, ((ModifiablePair<?, ?>) o).second);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("Pair("); //$NON-NLS-1$
    sb.append(first == null ? "null" : first.toString()); //$NON-NLS-1$
    sb.append(","); //$NON-NLS-1$
    sb.append(second == null ? "null" : second.toString()) //$NON-NLS-1$
        .append(")"); //$NON-NLS-1$
    return sb.toString();
  }

  @Override
  public int hashCode() {
    // Every instance returns the same constant, so equal pairs hash alike even after their fields
    // change through the setters, and all pairs share one hash bucket.
    return Pair.class.hashCode();
  }
}
