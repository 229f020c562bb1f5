/*
 * Keeps the colour of a planner object in its own entity row. The nested JPA converter stores the
 * java.awt.Color in one integer column and rebuilds it on load.
 */
package uni.bc.planner.db.model;

import java.awt.Color;

import javax.persistence.AttributeConverter;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

import lombok.Getter;
import lombok.Setter;

/**
 * Display settings of a category, item, period or event: its colour.
 */
@Entity
@Getter
@Setter
public class ObjectInfo implements Cloneable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Convert(converter = ColorConverter.class)
    private Color color;

    /**
     * This is a shallow copy. The copy keeps the id, so it still stands for the same row, and it
     * shares the immutable Color.
     */
    @Override
    public ObjectInfo clone() throws CloneNotSupportedException {
        return (ObjectInfo) super.clone();
    }

    /**
     * Stores a colour as its ARGB value.
     */
    public static class ColorConverter implements AttributeConverter<Color, Integer> {

        @Override
        public Integer convertToDatabaseColumn(Color color) {
            // getRGB packs alpha into the top byte, so transparency is stored too. A null colour
            // gives a null column.
            return color == null ? null : color.getRGB();
        }

        @Override
        public Color convertToEntityAttribute(Integer argb) {
            // The true flag reads the top byte as alpha. With the one-argument constructor, every
            // loaded colour would come back opaque.
            return argb == null ? null : new Color(argb, true);
        }
    }
}
