/*
 * Second level of the tree: a type string, a ValuesBeanX, and children as a list of lists of
 * ChildrenBean. ExpressAdBean holds its children as lists of this class.
 */
package com.ab.ads.entity.express;

import java.io.Serializable;
import java.util.List;

public class ChildrenBeanX implements Serializable {

  private String type;

  private ValuesBeanX values;

  private List<List<ChildrenBean>> children;

  public List<List<ChildrenBean>> getChildren() {
    return children;
  }

  public String getType() {
    return type;
  }

  public ValuesBeanX getValues() {
    return values;
  }

  public void setChildren(List<List<ChildrenBean>> children) {
    this.children = children;
  }

  public void setType(String type) {
    this.type = type;
  }

  public void setValues(ValuesBeanX values) {
    this.values = values;
  }
}
