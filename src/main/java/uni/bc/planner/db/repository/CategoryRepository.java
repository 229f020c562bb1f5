package uni.bc.planner.db.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

import uni.bc.planner.db.model.Category;

/**
 * Spring Data repository for Category, keyed by Long. Its only addition is the root-category
 * query.
 */
public interface CategoryRepository extends JpaRepository<Category, Long> {

    /**
     * Query to retrieve the root elements of the category tree
     * @return List of root categories
     */
    @Query("SELECT c FROM Category c WHERE c.parent = null")
    List<Category> findTopCategories();
}
