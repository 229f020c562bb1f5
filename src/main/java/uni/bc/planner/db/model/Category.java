package uni.bc.planner.db.model;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;

import lombok.Getter;
import lombok.Setter;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;
import org.hibernate.search.annotations.Indexed;

/**
 * Node of the category tree: subcategories to any depth and the items filed under it. The object
 * info is saved with the category.
 */
@Entity
@Indexed
@Getter
@Setter
public class Category extends PlannerObject {

    @OneToOne(cascade = CascadeType.ALL)
    private ObjectInfo objectInfo;

    @ManyToOne
    private Category parent;

    @OneToMany(mappedBy = "parent", fetch = FetchType.EAGER)
    @Fetch(FetchMode.SUBSELECT)
    private List<Category> children = new ArrayList<>();

    @OneToMany(fetch = FetchType.EAGER)
    @JoinColumn(name = "category_id")
    @Fetch(FetchMode.SUBSELECT)
    private List<Item> items = new ArrayList<>();
}
