/*
 * Kinds of stored objects; Lombok generates the constructor, the value getter and a toString.
 */
package uni.bc.planner.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;

@ToString
@AllArgsConstructor
public enum ObjectType {
    CATEGORY("CATEGORY"), ITEM("ITEM"), PERIOD("PERIOD"), EVENT("EVENT"), OBJECT_INFO("OBJECT_INFO");
    @Getter
    private final String value;
}
