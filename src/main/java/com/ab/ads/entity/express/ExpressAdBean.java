/*
 * Root of a four-level serializable layout tree running ExpressAdBean, ChildrenBeanX,
 * ChildrenBean, then leaf ChildrenBeanXXX. Each parent holds its children as a list of lists, and
 * each node carries a type string and a values object.
 */
package com.ab.ads.entity.express;

import java.io.Serializable;
import java.util.List;

public class ExpressAdBean implements Serializable {

  private String type;

  private ValuesBean values;

  /**
   * Two levels of nesting; the setter stores the given lists as they are, with no null or empty
   * checks.
   */
  private List<List<ChildrenBeanX>> children;

  public List<List<ChildrenBeanX>> getChildren() {
    return children;
  }

  public String getType() {
    return type;
  }

  public ValuesBean getValues() {
    return values;
  }

  public void setChildren(List<List<ChildrenBeanX>> children) {
    this.children = children;
  }

  public void setType(String type) {
    this.type = type;
  }

  public void setValues(ValuesBean values) {
    this.values = values;
  }
}
