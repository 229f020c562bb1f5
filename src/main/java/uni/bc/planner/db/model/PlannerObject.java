package uni.bc.planner.db.model;

import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

import lombok.Getter;
import lombok.Setter;

import org.hibernate.Hibernate;
import org.hibernate.search.annotations.Field;

/**
 * Id, name and description shared by categories, items, periods and events. The UI works on
 * detached copies, so two instances are equal when they are of the same class and stand for the
 * same database row; toString gives the name shown by the tree, combo boxes and tables.
 */
@MappedSuperclass
@Getter
@Setter
public abstract class PlannerObject {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Field
    private String name;

    @Column(length = 4000)
    private String description;

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || Hibernate.getClass(this) != Hibernate.getClass(other)) {
            return false;
        }
        return id != null && id.equals(((PlannerObject) other).getId());
    }

    @Override
    public int hashCode() {
        return Hibernate.getClass(this).hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
