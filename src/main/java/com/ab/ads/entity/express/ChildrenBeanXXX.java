/*
 * Leaf of the tree: holds only a type string and a ValuesBeanXXX, with no children list, so the
 * nesting ends here.
 */
package com.ab.ads.entity.express;

import java.io.Serializable;

public class ChildrenBeanXXX implements Serializable {

  private String type;

  private ValuesBeanXXX values;

  public String getType() {
    return type;
  }

  public ValuesBeanXXX getValues() {
    return values;
  }

  public void setType(String type) {
    this.type = type;
  }

  public void setValues(ValuesBeanXXX values) {
    this.values = values;
  }
}
