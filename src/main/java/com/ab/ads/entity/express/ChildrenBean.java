/*
 * Third level of a serializable layout tree. Each node has a type string, a ValuesBeanXX, and
 * children held as a list of lists of leaf ChildrenBeanXXX nodes. ChildrenBeanX holds this class
 * in the same list-of-lists shape.
 */
package com.ab.ads.entity.express;

import java.io.Serializable;
import java.util.List;

public class ChildrenBean implements Serializable {

  private String type;

  private ValuesBeanXX values;

  private List<List<ChildrenBeanXXX>> children;

  public List<List<ChildrenBeanXXX>> getChildren() {
    return children;
  }

  public String getType() {
    return type;
  }

  public ValuesBeanXX getValues() {
    return values;
  }

  public void setChildren(List<List<ChildrenBeanXXX>> children) {
    this.children = children;
  }

  public void setType(String type) {
    this.type = type;
  }

  public void setValues(ValuesBeanXX values) {
    this.values = values;
  }
}
